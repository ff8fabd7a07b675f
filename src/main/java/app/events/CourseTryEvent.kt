/*
 * Sync event carrying a course id and an integer try count.
 */
package app.events

import app.events.sync.SyncEventBase

class CourseTryEvent(val courseId: String, val tryCount: Int) : SyncEventBase()
