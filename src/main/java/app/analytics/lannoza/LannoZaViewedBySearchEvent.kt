/*
 * Records a guide view reached through search, filled with the base guide fields.
 */
package app.analytics.lannoza

import app.analytics.AnalyticsEvent
import com.branera.branera.model.LannoZa

class LannoZaViewedBySearchEvent(
    guide: LannoZa? = null,
    offline: Boolean? = false
) : BaseLannoZaEvent(guide, offline, AnalyticsEvent.LANNOZA_VIEWED_BY_SEARCH)
