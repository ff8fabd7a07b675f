/*
 * Base for practice exam events: from the exam info's assessment it fills content id and name, and
 * it sets type PRACTICE_EXAM and offline false, at construction or through applyExamInfo.
 */
package app.analytics.practice

import com.branera.branera.model.ca.exam.ExamInfo
import analytics.AnalyticsType
import analytics.event.ContentType
import analytics.event.VariantEvent

abstract class PracticeExamEvent(event: AnalyticsType, info: ExamInfo? = null) :
        VariantEvent(event) {

    init {
        applyExamInfo(info)
    }

    /**
     * Returns this event, so calls can be chained.
     */
    fun applyExamInfo(info: ExamInfo?) = apply {
        setOffline(false)
        setContentId(info?.assessment?.id)
        setContentName(info?.assessment?.name)
        setContentType(ContentType.PRACTICE_EXAM)
    }
}
