/*
 * Records a guide view under the plain viewed event type, using the base guide fields.
 */
package app.analytics.lannoza

import app.analytics.AnalyticsEvent
import com.branera.branera.model.LannoZa

class LannoZaViewedEvent(
    guide: LannoZa? = null,
    offline: Boolean? = false
) : BaseLannoZaEvent(guide, offline, AnalyticsEvent.LANNOZA_VIEWED)
