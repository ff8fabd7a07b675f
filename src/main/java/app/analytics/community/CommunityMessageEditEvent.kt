/*
 * Tracks a community message edit with an empty parameter list; content id, name and type are not
 * reported unless their flags are set.
 */
package app.analytics.community

import app.analytics.AnalyticsEvent
import analytics.event.TrackedEvent

class CommunityMessageEditEvent : TrackedEvent(AnalyticsEvent.COMMUNITY_MESSAGE_EDIT) {

    override fun extraParams() = listOf<Pair<String, String>>()

    /**
     * Each flag is read on every has call, so a change takes effect at once.
     */
    override var needsContentId = false
    override var needsContentName = false
    override var needsContentType = false

    override fun hasContentId() = needsContentId
    override fun hasContentName() = needsContentName
    override fun hasContentType() = needsContentType
}
