/*
 * Records an app-wide filter change as a FILTER_CHANGED event, sending the filter category's
 * analytics value as the content name and the filter action as the item_variant parameter; content
 * id and type are not reported.
 */
package app.analytics.events

import analytics.event.TrackedEvent
import app.analytics.AnalyticsEvent

/**
 * Fired when client filter values change app-wide
 */
class FilterChangedEvent(
        category: FilterCategory? = null,
        filterAction: FilterAction? = null
): TrackedEvent(AnalyticsEvent.FILTER_CHANGED) {

    var itemVariant: FilterAction? = null

    override var needsContentId: Boolean = false
    override fun hasContentId() = needsContentId

    override var needsContentType: Boolean = false
    override fun hasContentType() = needsContentType

    override fun extraParams(): List<Pair<String, String>> {
        return listOf(
                Pair("item_variant", itemVariant?.analyticsValue ?: "")
        )
    }

    init {
        // A null category sets a null content name.
        setContentName(category?.analyticsValue)
        updateItemVariant(filterAction)
    }

    fun updateItemVariant(filterAction: FilterAction?) {
        // A null argument keeps the earlier action, so the variant can be replaced but never
        // cleared.
        itemVariant = (filterAction ?: itemVariant)
    }
}
