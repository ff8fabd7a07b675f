/*
 * Contract for posting, updating and cancelling the sync and download notifications, along with
 * the fixed notification ids and channel id strings that implementations share.
 */
package app.notification

import app.events.sync.SyncProgressEvent

interface NotificationHandler {

  companion object {
    /**
     * The two ids differ, so the download and sync notifications are shown separately rather than
     * replacing each other.
     */
    const val FOREGROUND_NOTIFICATION_ID = 426946798
    const val SYNCCOMMAND_NOTIFICATION_ID = 981436653
    const val LINUX_ACADEMY_NOTIFICATION_DOWNLOAD_CHANNEL = "linux_academy_pinehead_download_notify"
    const val LINUX_ACADEMY_NOTIFICATION_SYNC_CHANNEL = "linux_academy_pinehead_sync_notify"
  }

  fun updateDownloadNotification(count: Int, startSyncForegroundOnEnd: Boolean = false)

  fun startSyncForeground()

  fun handleSyncEvent(event: SyncProgressEvent, count: Int): Boolean

  fun cancelAllNotifications()

  fun updateProgressNotification(progress: Int, title: String, count: Int, startSyncForegroundOnEnd: Boolean = false)

  fun startDownloadForeground()

}
