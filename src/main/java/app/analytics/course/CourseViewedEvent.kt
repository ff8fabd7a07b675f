/*
 * Course viewed event; content is applied only by the one-argument constructor.
 */
package app.analytics.course

import com.branera.branera.model.Content
import app.analytics.AnalyticsEvent

class CourseViewedEvent : CourseEvent {
    constructor() : super(AnalyticsEvent.COURSE_VIEWED)
    constructor(content: Content?) : super(AnalyticsEvent.COURSE_VIEWED, content)
}
