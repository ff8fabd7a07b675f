/*
 * Tracks viewing practice exam results with no extra parameters; content id, name and type are
 * reported only if their flags, false at start, are set.
 */
package app.analytics.practice

import analytics.AnalyticsEvent
import analytics.event.TrackedEvent

class PracticeExamResultsViewedEvent : TrackedEvent(AnalyticsEvent.PRACTICE_EXAM_RESULTS_VIEWED) {

    override fun extraParams() = listOf<Pair<String, String>>()

    /**
     * Each has method returns the current value of its flag.
     */
    override var needsContentId = false
    override var needsContentName = false
    override var needsContentType = false

    override fun hasContentId() = needsContentId

    override fun hasContentName() = needsContentName

    override fun hasContentType() = needsContentType
}
