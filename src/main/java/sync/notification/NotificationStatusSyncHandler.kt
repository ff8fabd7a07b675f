/*
 * Applies one status to a set of stored notifications: handle reads a single object carrying
 * status_id, maps it through NotificationStatus.getFromId, and writes that status to every
 * notification listed in notificationIds. The id list is public and filled by callers, so it must
 * be populated before handle runs.
 */
package sync.notification

import android.util.Log
import app.logging.Logger
import app.notifications.db.NotificationTable
import app.parsing.handler.ParsingHandler
import app.sync.SyncResult
import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.core.JsonParser
import com.branera.core.model.notification.NotificationStatus

class NotificationStatusSyncHandler(private val coreNotificationDao: NotificationTable, private val logger: Logger) : ParsingHandler {
    companion object {
        private val TAG = NotificationStatusSyncHandler::class.java.simpleName
    }

    /**
     * If this list is empty when handle runs, the status is parsed but nothing is updated.
     */
    val notificationIds = mutableListOf<String>()

    override fun onStart() {
        //NoOp
    }

    override fun handle(syncResult: SyncResult, parser: JsonParser) {
        try {
            val status = parser.readValueAs(NotificationStatusDto::class.java)

            val statusId = NotificationStatus.getFromId(status.statusId)

            notificationIds.forEach {
                val notification = coreNotificationDao.findById(it)

                // Ids with no stored notification are skipped silently rather than reported on the
                // SyncResult.
                if (notification != null) {
                    notification.status = statusId
                    coreNotificationDao.insertOrUpdate(notification)
                }
            }
        } catch (ex: Exception) {
            syncResult.setError(ex)
            logger.logError(TAG, ex, Log.getStackTraceString(ex))
        }
    }

    override fun onFinish() {
    }

    data class NotificationStatusDto(@get:JsonProperty("status_id") val statusId: String? = null)
}
