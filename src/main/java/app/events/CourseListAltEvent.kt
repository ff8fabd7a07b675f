package app.events

import app.events.sync.SyncEventBase

/**
 * @param courseId The course id.
 */
class CourseListAltEvent(val courseId: String, val listWasEmpty: Boolean) : SyncEventBase()
