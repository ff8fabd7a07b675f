/*
 * Streams the response of the service's notification status call, built from the inherited entity
 * string, into the notification sync handler, which is the only parser registered.
 */
package h.d.a.v0.c.notification

import app.logging.Logger
import app.parsing.ParsingManagerContract
import app.parsing.handler.ParsingHandler
import app.storage.tables.TableRegistry
import app.sync.command.AbstractGetSyncCommand
import api.notification.NotificationService
import com.branera.core.model.auth.MultiAuthProvider
import okhttp3.ResponseBody
import retrofit2.Call
import sync.notification.NotificationSyncHandler

class GetSingleNotificationCommand(
    parsingProvider: ParsingManagerContract,
    logger: Logger,
    daoCache: TableRegistry,
    private val service: NotificationService,
    private val handler: NotificationSyncHandler
) : AbstractGetSyncCommand<String>(parsingProvider, logger, daoCache) {

    override fun isStreaming(): Boolean = true

    override val commandName: String = "GetSingleNotificationCommand"

    override fun getParsers(): MutableMap<String, ParsingHandler> = hashMapOf(
            "" to handler
    )

    /**
     * The entity is passed as it is, so assign it before the call is built; a null entity reaches
     * the service unchanged.
     */
    override fun createCall(authenticationModel: MultiAuthProvider): Call<ResponseBody>? {
        return service.updateNotificationStatus(authenticationModel, entity)
    }
}
