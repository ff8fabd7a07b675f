/*
 * Builds both notifications straight from the supplied builders with no extra changes, so whatever
 * progress and text BaseNotificationHandler last set is what gets shown. The class is open so that
 * subclasses can reuse these builds.
 */
package app.notification

import android.annotation.TargetApi
import android.app.Notification
import android.app.NotificationManager
import android.os.Build
import app.logging.Logger
import app.sync.handler2.SyncServiceProvider

@TargetApi(Build.VERSION_CODES.KITKAT)
open class LegacyNotificationHandler(serviceProvider: SyncServiceProvider?, logger: Logger, notificationManager: NotificationManager, foregroundNotification: Notification.Builder, foregroundSyncAllNotification: Notification.Builder
) : BaseNotificationHandler(serviceProvider, logger, notificationManager, foregroundNotification,
        foregroundSyncAllNotification) {

  override fun buildDownloadNotification(): Notification {
    return getForegroundNotification().build()
  }

  override fun buildSyncNotification(): Notification {
    return getForegroundSyncAllNotification().build()
  }
}
