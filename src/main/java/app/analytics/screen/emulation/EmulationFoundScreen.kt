package app.analytics.screen.emulation

import analytics.AnalyticsEvent
import analytics.event.TrackedEvent

/**
 * Logged when the screen telling the user that an emulator was found is shown. It has no content
 * fields and no extras.
 */
class EmulationFoundScreen: TrackedEvent(AnalyticsEvent.EMULATION_FOUND_VIEWED) {
    override val needsContentType = false
    override val needsContentId = false
    override val needsContentName = false

    override fun extraParams() = listOf<Pair<String, String>>()
}
