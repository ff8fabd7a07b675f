package app.analytics.screen.skill

import analytics.AnalyticsEvent
import analytics.event.TrackedEvent

/**
 * Fired when the user has landed on the user skill list screen
 */
class UserSkillListScreen: TrackedEvent(AnalyticsEvent.USER_SKILL_LIST_VIEWED) {
    override val needsContentType = false
    override val needsContentId = false
    override val needsContentName = false

    override fun extraParams() = listOf<Pair<String, String>>()
}
