package app.analytics.screen.training

import analytics.AnalyticsEvent
import analytics.event.TrackedEvent

/**
 * Fired when the user has landed on the user training edit screen
 */
class UserTrainingEditScreen: TrackedEvent(AnalyticsEvent.USER_TRAINING_EDIT_VIEWED) {
    override val needsContentType = false
    override val needsContentId = false
    override val needsContentName = false

    override fun extraParams() = listOf<Pair<String, String>>()
}
