package app.events

import app.events.sync.SyncEventBase

/**
 * @param courseId      The id of the course.
 */
class CourseStudyGuidesEvent(val courseId: String, val isWasListEmpty: Boolean, val callingClass: String) : SyncEventBase()
