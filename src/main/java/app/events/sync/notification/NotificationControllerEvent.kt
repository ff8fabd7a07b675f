/*
 * Sync event that adds a non-null controllerId string to the inherited result tracking.
 */
package app.events.sync.notification

import app.events.sync.SyncEventBase

class NotificationControllerEvent(val controllerId: String): SyncEventBase()
