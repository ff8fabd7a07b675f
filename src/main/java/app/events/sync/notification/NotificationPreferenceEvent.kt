/*
 * Sync event carrying a non-null notification preference object alongside the inherited results.
 */
package app.events.sync.notification

import app.events.sync.SyncEventBase
import com.branera.core.model.notification.CoreNotificationPreference

class NotificationPreferenceEvent(val preference: CoreNotificationPreference): SyncEventBase()
