/*
 * Fetches the user's notifications, filtered by optional type and status, with the inherited Int
 * entity as the remaining argument. The notification sync handler is registered under the "data"
 * key. Unlike the other notification commands here, it does not override isStreaming, so it keeps
 * the inherited setting.
 */
package h.d.a.v0.c.notification

import app.logging.Logger
import app.parsing.ParsingManagerContract
import app.parsing.handler.ParsingHandler
import app.storage.tables.TableRegistry
import app.sync.command.AbstractGetSyncCommand
import api.notification.NotificationService
import com.branera.core.model.auth.MultiAuthProvider
import com.branera.core.model.notification.NotificationStatus
import com.branera.core.model.notification.NotificationType
import okhttp3.ResponseBody
import retrofit2.Call
import sync.notification.NotificationSyncHandler

class GetUserNotificationsCommand(
        parsingProvider: ParsingManagerContract,
        logger: Logger,
        daoCache: TableRegistry,
        private val service: NotificationService,
        private val handler: NotificationSyncHandler
) : AbstractGetSyncCommand<Int>(parsingProvider, logger, daoCache) {

    /**
     * Both filters start as null and are read when createCall runs, so set them beforehand; a null
     * filter is forwarded as it is.
     */
    var notificationStatus: NotificationStatus? = null
    var notificationType: NotificationType? = null

    override val commandName: String = "GetUserNotificationsCommand"

    override fun getParsers(): MutableMap<String, ParsingHandler> = hashMapOf(
            "data" to handler
    )

    override fun createCall(authenticationModel: MultiAuthProvider): Call<ResponseBody>? {
        return service.fetchNotifications(authenticationModel, notificationType, notificationStatus, entity)
    }
}
