/*
 * Adds no behaviour to LegacyNotificationHandler except requiring a non-null service provider and
 * holding two user-visible channel names as constants. Building and posting of notifications are
 * inherited unchanged.
 */
package app.notification

import android.annotation.TargetApi
import android.app.Notification
import android.app.NotificationManager
import android.os.Build
import app.logging.Logger
import app.sync.handler2.SyncServiceProvider

@TargetApi(Build.VERSION_CODES.O)
class OreoNotificationHandler(serviceProvider: SyncServiceProvider, logger: Logger, notificationManager: NotificationManager, foregroundNotification: Notification.Builder, foregroundSyncAllNotification: Notification.Builder
) : LegacyNotificationHandler(serviceProvider, logger, notificationManager, foregroundNotification,
        foregroundSyncAllNotification) {

  companion object {
    const val CHANNEL_NAME = "Offline Downloads"
    const val CHANNEL_NAME_SYNC = "Course Syllabus Sync"
  }

}
