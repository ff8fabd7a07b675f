package app.analytics.screen.skill

import analytics.AnalyticsEvent
import analytics.event.TrackedEvent

/**
 * Fired when the user has landed on the user skill create screen
 */
class UserSkillCreateScreen: TrackedEvent(AnalyticsEvent.USER_SKILL_CREATE_VIEWED) {
    override val needsContentType = false
    override val needsContentId = false
    override val needsContentName = false

    override fun extraParams() = listOf<Pair<String, String>>()
}
