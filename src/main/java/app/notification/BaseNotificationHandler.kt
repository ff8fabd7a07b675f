/*
 * Drives the sync service's two ongoing status-bar notifications, one for downloads and one for a
 * full sync, each posted under a fixed id from NotificationHandler. The service reference arrives
 * asynchronously through the provider's listener, and steps that need the service are skipped
 * until it arrives. Progress and text go onto the shared builders first. Subclasses then turn the
 * builders into Notifications, and the result is posted, made the foreground notification, or
 * cancelled depending on the remaining download count.
 */
package app.notification

import android.app.Notification
import android.app.NotificationManager
import com.branera.branera.R
import app.logging.Logger
import app.sync.handler2.SyncServiceCallback
import app.sync.handler2.SyncServiceProvider
import app.events.sync.SyncProgressEvent
import com.branera.core.sync.service.SyncService

abstract class BaseNotificationHandler (serviceProvider: SyncServiceProvider?,
                                          private val logger: Logger,
                                          private val notificationManager: NotificationManager,
                                          private val foregroundNotification: Notification.Builder,
                                          private val foregroundSyncAllNotification: Notification.Builder) : NotificationHandler {

  companion object {
    private val TAG = BaseNotificationHandler::class.java.simpleName
  }

  /**
   * Stays null until the provider reports a connected service, and all service calls go through
   * getSyncService and its null check.
   */
  private var syncService: SyncService? = null
    get() { return field }
    set(value) {
      field = value
    }

  init {
    // With a null provider the service is never set, so the foreground and download-notification
    // calls do nothing.
    serviceProvider?.registerListener(object : SyncServiceCallback {
      override fun onServiceConnected(syncService: SyncService) {
        this@BaseNotificationHandler.syncService = syncService
      }
    })
  }

  protected abstract fun buildDownloadNotification(): Notification

  protected abstract fun buildSyncNotification(): Notification

  override fun updateDownloadNotification(count: Int, startSyncForeground: Boolean) {
    val service = getSyncService()
    service?.apply {
      try {
        // Example: a count of 3 sets the title from the plural resource for 3 and reposts the
        // download notification, while a count of 0 ends that notification instead.
        if (count > 0) {
          var notificationText: String? = resources.getQuantityString(R.plurals.notification_bar_downloading_foreground_content, count, count)
          if (notificationText == null) {
            notificationText = "Downloading"
          }
          foregroundNotification.setContentTitle(notificationText)

          notificationManager.notify(NotificationHandler.FOREGROUND_NOTIFICATION_ID, buildDownloadNotification())
        } else {
          // When downloads end, the caller chooses whether the service stays in the foreground
          // under the sync notification or leaves the foreground and removes its notification.
          if (startSyncForeground) {
            startSyncForeground()
          } else {
            stopForeground(true)
          }

          // Runs in both branches, so the download notification id is cleared whichever foreground
          // change was made.
          notificationManager.cancel(NotificationHandler.FOREGROUND_NOTIFICATION_ID)
        }
      }
      // A failed notification update is logged instead of crashing the service.
      catch (e: IllegalArgumentException) {
        logger.logError(TAG, e, "Failed to append status bar notification")
      }
    }
  }


  override fun startSyncForeground() {
    val service = getSyncService()
    service?.startForeground(NotificationHandler.SYNCCOMMAND_NOTIFICATION_ID, buildSyncNotification())
  }

  override fun handleSyncEvent(event: SyncProgressEvent, count: Int): Boolean {
    val continueBroadcastingListener: Boolean
    // The finish marker arrives in the currentlySyncing field, and any other value is shown as a
    // progress title. The return value tells the caller to keep listening, and it is false only
    // after the finish marker.
    if ("SYNC_ALL_EVENT_FINISHED_TAG" == event.currentlySyncing) {
      handleSyncFinished(count)
      continueBroadcastingListener = false
    } else {
      updateSyncNotification(event.percentage, event.currentlySyncing)
      continueBroadcastingListener = true
    }

    return continueBroadcastingListener
  }

  override fun cancelAllNotifications() {
    notificationManager.cancelAll()
  }

  override fun updateProgressNotification(progress: Int, title: String, count: Int, startSyncForeground: Boolean) {
    if (progress > 0) {
      // Shows a determinate bar out of 100, and a progress of 0 or below shows an indeterminate
      // bar instead.
      foregroundNotification.setProgress(100, progress, false)
    } else {
      foregroundNotification.setProgress(0, 0, true)
    }

    foregroundNotification.setContentText(title)
    // Builder changes appear only once this call reposts or removes the download notification.
    updateDownloadNotification(count, startSyncForeground)
  }

  override fun startDownloadForeground() {
    val service = getSyncService()
    service?.startForeground(NotificationHandler.FOREGROUND_NOTIFICATION_ID, buildDownloadNotification())
  }

  protected fun getForegroundNotification() = foregroundNotification

  protected fun getForegroundSyncAllNotification() = foregroundSyncAllNotification

  /**
   * The JvmName keeps this method's JVM signature apart from the getter generated for the
   * syncService property.
   */
  @JvmName("currentSyncService")
  protected fun getSyncService() : SyncService? = syncService

  /**
   * Open so subclasses can change how the service leaves the foreground, and handleSyncFinished
   * goes through it.
   */
  protected open fun stopServiceForeground(removeNotification: Boolean) {
    getSyncService()?.stopForeground(removeNotification)
  }

  protected fun handleSyncFinished(count: Int) {
    // Example: a finished sync with 2 pending downloads makes the download notification the
    // foreground one, and with 0 the service leaves the foreground and removes its notification.
    if (count > 0) {
      startDownloadForeground()
    } else {
      stopServiceForeground(true)
    }
  }

  protected fun updateSyncNotification(percentage: Int, title: String) {
    foregroundSyncAllNotification.setProgress(100, percentage, false)
    foregroundSyncAllNotification.setContentText(title)
    try {
      // Uses the same id as startSyncForeground, so the sync notification is updated in place.
      notificationManager.notify(NotificationHandler.SYNCCOMMAND_NOTIFICATION_ID, buildSyncNotification())
    } catch (e: IllegalArgumentException) {
      logger.logError(TAG, e, "Failed to append status bar notification")
    }
  }
}
