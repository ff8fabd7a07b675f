/*
 * Tracks community group creation with no extra parameters; the three needs flags start false, and
 * each has method returns its flag.
 */
package app.analytics.community

import app.analytics.AnalyticsEvent
import analytics.event.TrackedEvent

class CommunityGroupCreateEvent : TrackedEvent(AnalyticsEvent.COMMUNITY_GROUP_CREATE) {

    override fun extraParams() = listOf<Pair<String, String>>()

    /**
     * These flags are mutable, so setting one to true makes the matching has method report true.
     */
    override var needsContentId = false
    override var needsContentName = false
    override var needsContentType = false

    override fun hasContentId() = needsContentId
    override fun hasContentName() = needsContentName
    override fun hasContentType() = needsContentType
}
