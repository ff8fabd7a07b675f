/*
 * Records an author filter change as an AUTHOR_FILTER_CHANGED event, with the content name given
 * at construction and the filter action sent as the item_variant parameter; neither content id nor
 * content type is reported.
 */
package app.analytics.events

import analytics.event.TrackedEvent
import app.analytics.AnalyticsEvent

/**
 * Fired when client author filter changes occur
 */
class AuthorFilterEvent(
    contentName: String? = null,
    filterAction: FilterAction? = null
): TrackedEvent(AnalyticsEvent.AUTHOR_FILTER_CHANGED) {

    var itemVariant: FilterAction? = null

    override var needsContentId: Boolean = false
    override fun hasContentId() = needsContentId

    override var needsContentType: Boolean = false
    override fun hasContentType() = needsContentType

    override fun extraParams(): List<Pair<String, String>> {
        // A missing action is sent as an empty string rather than leaving the parameter out.
        return listOf(
            Pair("item_variant", itemVariant?.analyticsValue ?: "")
        )
    }

    init {
        setContentName(contentName)
        updateItemVariant(filterAction)
    }

    fun updateItemVariant(filterAction: FilterAction?) {
        // A null argument keeps the previous action instead of clearing it, so once set the
        // variant can be replaced but never unset.
        itemVariant = (filterAction ?: itemVariant)
    }
}
