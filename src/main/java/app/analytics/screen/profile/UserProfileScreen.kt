package app.analytics.screen.profile

import analytics.AnalyticsEvent
import analytics.event.TrackedEvent

/**
 * Fired when the user has landed on the user profile screen
 */
class UserProfileScreen: TrackedEvent(AnalyticsEvent.USER_PROFILE_VIEWED) {
    override val needsContentType = false
    override val needsContentId = false
    override val needsContentName = false

    override fun extraParams() = listOf<Pair<String, String>>()
}
