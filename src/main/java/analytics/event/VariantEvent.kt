/*
 * Event whose extra item_variant param reports offline or online.
 */
package analytics.event

import analytics.AnalyticsType

open class VariantEvent(eventType: AnalyticsType): TrackedEvent(eventType) {
    private var offline: Boolean? = null

    override fun extraParams(): List<Pair<String, String>> {
        // Null and false both give online.
        return listOf(Pair("item_variant", if(offline==true) "offline" else "online"))
    }

    fun setOffline(offline: Boolean?){
        this.offline = offline ?: this.offline ?: false
    }

}
