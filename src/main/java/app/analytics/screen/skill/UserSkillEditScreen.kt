package app.analytics.screen.skill

import analytics.AnalyticsEvent
import analytics.event.TrackedEvent

/**
 * Fired when the user has landed on the user skill edit screen
 */
class UserSkillEditScreen: TrackedEvent(AnalyticsEvent.USER_SKILL_EDIT_VIEWED) {
    override val needsContentType = false
    override val needsContentId = false
    override val needsContentName = false

    override fun extraParams() = listOf<Pair<String, String>>()
}
