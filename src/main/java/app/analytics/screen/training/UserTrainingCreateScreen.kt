package app.analytics.screen.training

import analytics.AnalyticsEvent
import analytics.event.TrackedEvent

/**
 * Fired when the user has landed on the user training create screen
 */
class UserTrainingCreateScreen: TrackedEvent(AnalyticsEvent.USER_TRAINING_CREATE_VIEWED) {
    override val needsContentType = false
    override val needsContentId = false
    override val needsContentName = false

    override fun extraParams() = listOf<Pair<String, String>>()
}
