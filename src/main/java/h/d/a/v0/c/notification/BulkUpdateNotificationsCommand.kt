/*
 * Sends one status for a batch of notification IDs to the server, then writes the same status into
 * the local notification table. The status is the inherited entity, and the IDs come from
 * notificationIds; both must be set before execute. The same list object feeds the remote request
 * and the local update, so the two stay in step.
 */
package h.d.a.v0.c.notification

import app.logging.Logger
import app.notifications.db.NotificationTable
import app.parsing.ParsingManagerContract
import app.parsing.handler.ParsingHandler
import app.storage.tables.TableRegistry
import app.sync.SyncResult
import app.sync.command.AbstractGetSyncCommand
import api.notification.NotificationService
import com.branera.core.model.auth.MultiAuthProvider
import com.branera.core.model.notification.NotificationStatus
import okhttp3.ResponseBody
import retrofit2.Call

class BulkUpdateNotificationsCommand(
        parsingProvider: ParsingManagerContract,
        logger: Logger,
        daoCache: TableRegistry,
        private val service: NotificationService,
        private val notificationDao: NotificationTable
) : AbstractGetSyncCommand<NotificationStatus>(parsingProvider, logger, daoCache) {

    /**
     * Fill this before execute; the same list, with its order and any duplicates, is passed both
     * to the request and to the table update.
     */
    val notificationIds : MutableList<String> = mutableListOf()

    override fun isStreaming(): Boolean = true

    override val commandName: String = "BulkUpdateNotificationsCommand"

    /**
     * Runs the remote sync first and writes locally only if it reports completion and a status is
     * set. For example, ids [a, b] with status S and a complete result update both rows to S. An
     * incomplete result or a null entity leaves the table untouched, so a failed request never
     * changes local state.
     */
    override fun execute(authenticationModel: MultiAuthProvider): SyncResult {
        val result = super.execute(authenticationModel)
        // Store the new status locally once the remote update has completed
        entity?.let {
            if (result.isSyncComplete) {
                notificationDao.updateStatuses(notificationIds, it)
            }
        }
        return result
    }

    override fun getParsers(): MutableMap<String, ParsingHandler> = hashMapOf()

    override fun createCall(authenticationModel: MultiAuthProvider): Call<ResponseBody>? {
        return service.bulkUpdateStatus(authenticationModel, notificationIds, entity)
    }

}
