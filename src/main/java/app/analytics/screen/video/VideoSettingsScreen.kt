package app.analytics.screen.video

import analytics.AnalyticsEvent
import analytics.event.TrackedEvent

/**
 * Logged when the video settings screen is shown. It has no content fields and no extras.
 */
class VideoSettingsScreen: TrackedEvent(AnalyticsEvent.VIDEO_SETTINGS_VIEWED) {
    override val needsContentType = false
    override val needsContentId = false
    override val needsContentName = false

    override fun extraParams() = listOf<Pair<String, String>>()
}
