/*
 * Practice exam viewed by search; info is optional and defaults to null.
 */
package app.analytics.practice

import com.branera.branera.model.ca.exam.ExamInfo
import analytics.AnalyticsEvent

class PracticeExamViewedBySearchEvent(info: ExamInfo? = null) : PracticeExamEvent(AnalyticsEvent.PRACTICE_EXAM_VIEWED_BY_SEARCH, info)
