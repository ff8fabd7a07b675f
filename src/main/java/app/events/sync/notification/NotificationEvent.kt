/*
 * Sync event with no fields of its own beyond the inherited tracking.
 */
package app.events.sync.notification

import app.events.sync.SyncEventBase

class NotificationEvent: SyncEventBase()
