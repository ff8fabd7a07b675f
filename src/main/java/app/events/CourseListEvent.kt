package app.events

import app.events.sync.SyncEventBase

/**
 * @param courseId
 *            The id of a course.
 */
class CourseListEvent(val courseId: String, val listWasEmpty: Boolean) : SyncEventBase()
