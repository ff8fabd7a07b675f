/*
 * Practice exam viewed by select; info is optional, defaulting to null.
 */
package app.analytics.practice

import com.branera.branera.model.ca.exam.ExamInfo
import analytics.AnalyticsEvent

class PracticeExamViewedBySelectEvent(info: ExamInfo? = null) : PracticeExamEvent(AnalyticsEvent.PRACTICE_EXAM_VIEWED_BY_SELECT, info)
