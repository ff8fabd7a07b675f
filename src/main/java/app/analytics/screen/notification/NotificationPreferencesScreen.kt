package app.analytics.screen.notification

import analytics.AnalyticsEvent
import analytics.event.TrackedEvent

/**
 * Fired when the user has landed on the notification preferences screen
 */
class NotificationPreferencesScreen: TrackedEvent(AnalyticsEvent.NOTIFICATION_PREFERENCES_VIEWED) {
    override val needsContentType = false
    override val needsContentId = false
    override val needsContentName = false

    override fun extraParams() = listOf<Pair<String, String>>()
}
