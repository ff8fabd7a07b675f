/*
 * Carries a nullable entityId, a reFetchNotifications flag and a non-null controllerId.
 */
package app.events.sync.notification

import app.events.sync.SyncEventBase

class NotificationRefetchEvent(val entityId: String?, val reFetchNotifications: Boolean, val controllerId: String): SyncEventBase()
