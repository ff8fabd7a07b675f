/*
 * Course viewed by select; the empty constructor sets no content, the other applies it.
 */
package app.analytics.course

import com.branera.branera.model.Content
import app.analytics.AnalyticsEvent

class CourseViewedBySelectEvent : CourseEvent {
    constructor() : super(AnalyticsEvent.COURSE_VIEWED_BY_SELECT)
    constructor(content: Content?) : super(AnalyticsEvent.COURSE_VIEWED_BY_SELECT, content)
}
