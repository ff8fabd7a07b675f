/*
 * Open concrete AbstractSyncController, so events can be created and subclassed further.
 */
package app.events.sync

open class SyncEventBase: AbstractSyncController()
