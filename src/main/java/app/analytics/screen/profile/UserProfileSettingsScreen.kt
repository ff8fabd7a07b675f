package app.analytics.screen.profile

import analytics.AnalyticsEvent
import analytics.event.TrackedEvent

/**
 * Fired when the user has landed on the user profile settings screen
 */
class UserProfileSettingsScreen: TrackedEvent(AnalyticsEvent.USER_PROFILE_SETTINGS_VIEWED) {
    override val needsContentType = false
    override val needsContentId = false
    override val needsContentName = false

    override fun extraParams() = listOf<Pair<String, String>>()
}
