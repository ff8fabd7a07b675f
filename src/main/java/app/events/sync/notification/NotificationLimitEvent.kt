/*
 * Sync event carrying an Int limit alongside the inherited sync results.
 */
package app.events.sync.notification

import app.events.sync.SyncEventBase

class NotificationLimitEvent(val limit: Int): SyncEventBase()
