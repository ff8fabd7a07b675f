/*
 * Base for guide-view analytics events: during construction it copies the guide's id and title, a
 * study-guide content type and the offline flag onto the event.
 */
package app.analytics.lannoza

import analytics.AnalyticsType
import analytics.event.ContentType
import analytics.event.VariantEvent
import com.branera.branera.model.LannoZa

abstract class BaseLannoZaEvent(
    guide: LannoZa? = null,
    offline: Boolean? = false,
    event: AnalyticsType
) : VariantEvent(event) {

    init {
        populate(guide, offline)
    }

    private fun populate(guide: LannoZa?, offline: Boolean?) {
        // Passes null id and name when the guide is null.
        setContentId(guide?.id?.toString())
        setContentName(guide?.title)
        setContentType(ContentType.STUDY_GUIDE)
        setOffline(offline)
    }

}
