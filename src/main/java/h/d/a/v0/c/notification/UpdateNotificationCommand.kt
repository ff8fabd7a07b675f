/*
 * Sends the inherited notification entity to the service's update call and streams the response
 * into the notification sync handler, which is its only parser.
 */
package h.d.a.v0.c.notification

import app.logging.Logger
import app.parsing.ParsingManagerContract
import app.parsing.handler.ParsingHandler
import app.storage.tables.TableRegistry
import app.sync.command.AbstractGetSyncCommand
import api.notification.NotificationService
import com.branera.core.model.auth.MultiAuthProvider
import com.branera.core.model.notification.CoreNotification
import okhttp3.ResponseBody
import retrofit2.Call
import sync.notification.NotificationSyncHandler

class UpdateNotificationCommand(
        parsingProvider: ParsingManagerContract,
        logger: Logger,
        daoCache: TableRegistry,
        private val service: NotificationService,
        private val handler: NotificationSyncHandler
) : AbstractGetSyncCommand<CoreNotification>(parsingProvider, logger, daoCache) {

    override fun isStreaming(): Boolean = true

    override val commandName: String = "UpdateNotificationCommand"

    override fun getParsers(): MutableMap<String, ParsingHandler> = hashMapOf(
            "" to handler
    )

    /**
     * The entity is read when the call is built, so assign the notification to send first; a null
     * entity is handed to the service unchanged.
     */
    override fun createCall(authenticationModel: MultiAuthProvider): Call<ResponseBody>? {
        return service.updateNotification(authenticationModel, entity)
    }
}
