/*
 * Practice exam viewed event; info is optional and defaults to null.
 */
package app.analytics.practice

import com.branera.branera.model.ca.exam.ExamInfo
import analytics.AnalyticsEvent

class PracticeExamViewedEvent(info: ExamInfo? = null) :
        PracticeExamEvent(AnalyticsEvent.PRACTICE_EXAM_VIEWED, info)
