/*
 * Sync event with no fields, so its state comes only from inherited result tracking.
 */
package app.events.sync

class SyncStartedEvent: SyncEventBase()
