/*
 * Marks arrival on the saved content tab as a SAVED_CONTENT_VIEWED event; with all three content
 * flags false and no extra parameters, only the event name itself is reported.
 */
package app.analytics.events

import analytics.event.TrackedEvent
import app.analytics.AnalyticsEvent

/**
 * Fired when the user has landed on the saved content tab
 */
class SavedContentViewedEvent: TrackedEvent(AnalyticsEvent.SAVED_CONTENT_VIEWED) {

    override var needsContentId: Boolean = false
    override fun hasContentId() = needsContentId

    override var needsContentName: Boolean = false
    override fun hasContentName() = needsContentName

    override var needsContentType: Boolean = false
    override fun hasContentType() = needsContentType

    override fun extraParams(): List<Pair<String, String>> = emptyList()
}
