/*
 * Sync event that names the exam entity to cancel by id.
 */
package app.events.exam

import app.events.sync.SyncEventBase

class CancelExamEvent(val entityId: String) : SyncEventBase()
