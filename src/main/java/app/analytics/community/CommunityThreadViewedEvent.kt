package app.analytics.community

import app.analytics.AnalyticsEvent
import analytics.event.TrackedEvent

class CommunityThreadViewedEvent : TrackedEvent(AnalyticsEvent.COMMUNITY_THREAD_VIEWED) {

    override fun extraParams() = listOf<Pair<String, String>>()

    /**
     * The has-content checks return false until a caller sets these flags to true.
     */
    var needsContentId = false
    var needsContentName = false
    var needsContentType = false

    override fun hasContentId() = needsContentId
    override fun hasContentName() = needsContentName
    override fun hasContentType() = needsContentType
}
