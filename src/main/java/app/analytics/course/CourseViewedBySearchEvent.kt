/*
 * Course viewed by search; the empty constructor leaves content unset, the other fills it.
 */
package app.analytics.course

import com.branera.branera.model.Content
import app.analytics.AnalyticsEvent

class CourseViewedBySearchEvent : CourseEvent {
    constructor() : super(AnalyticsEvent.COURSE_VIEWED_BY_SEARCH)
    constructor(content: Content?) : super(AnalyticsEvent.COURSE_VIEWED_BY_SEARCH, content)
}
