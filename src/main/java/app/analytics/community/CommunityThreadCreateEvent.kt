/*
 * Tracks community thread creation; it sends no extra parameters, and each has method simply
 * mirrors its needs flag, all false by default.
 */
package app.analytics.community

import app.analytics.AnalyticsEvent
import analytics.event.TrackedEvent

class CommunityThreadCreateEvent : TrackedEvent(AnalyticsEvent.COMMUNITY_THREAD_CREATE) {

    override fun extraParams() = listOf<Pair<String, String>>()

    /**
     * Set a flag to true after construction for its has method to report it.
     */
    override var needsContentId = false
    override var needsContentName = false
    override var needsContentType = false

    override fun hasContentId() = needsContentId
    override fun hasContentName() = needsContentName
    override fun hasContentType() = needsContentType
}
