/*
 * Tracks a community thread view; no extra parameters are sent, and content id, name and type
 * reporting each follow a flag that starts false.
 */
package app.analytics.community

import app.analytics.AnalyticsEvent
import analytics.event.TrackedEvent

class CommunityThreadViewedEvent : TrackedEvent(AnalyticsEvent.COMMUNITY_THREAD_VIEWED) {

    override fun extraParams() = listOf<Pair<String, String>>()

    /**
     * Flags are vars, so callers can switch reporting on per instance.
     */
    override var needsContentId = false
    override var needsContentName = false
    override var needsContentType = false

    override fun hasContentId() = needsContentId
    override fun hasContentName() = needsContentName
    override fun hasContentType() = needsContentType
}
