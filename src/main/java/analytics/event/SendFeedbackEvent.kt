/*
 * Feedback-screen event with no params at all. Its empty bundle is still returned, so the event is
 * logged.
 */
package analytics.event

import analytics.AnalyticsEvent

class SendFeedbackEvent: TrackedEvent(AnalyticsEvent.SEND_FEEDBACK_VIEWED) {
    override val needsContentType = false
    override val needsContentId = false
    override val needsContentName = false

    override fun extraParams() = listOf<Pair<String, String>>()
}
