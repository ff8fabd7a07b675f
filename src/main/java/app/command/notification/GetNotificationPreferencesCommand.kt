/*
 * Runs a sync request built from the notification service's markAllAsRead call and hands the
 * response field keyed "data" to the injected preference sync handler. The command inherits the
 * whole request-and-parse flow and only supplies the call and the parser map.
 */
package app.command.notification

import api.notification.NotificationService
import app.logging.Logger
import app.parsing.ParsingManagerContract
import app.parsing.handler.ParsingHandler
import app.storage.tables.TableRegistry
import app.sync.command.AbstractGetSyncCommand
import com.branera.core.model.auth.MultiAuthProvider
import sync.notification.preference.NotificationPreferenceSyncHandler

class GetNotificationPreferencesCommand(
    parsingProvider: ParsingManagerContract,
    logger: Logger,
    daoCache: TableRegistry,
    val service: NotificationService,
    val handler: NotificationPreferenceSyncHandler,
) : AbstractGetSyncCommand<String>(parsingProvider, logger, daoCache) {
    override val commandName = "GetNotificationPreferencesCommand"

    /**
     * A new single-entry map is built on every call, so changes to a returned map never reach
     * later runs.
     */
    override fun getParsers() = mutableMapOf<String, ParsingHandler>("data" to handler)

    override fun createCall(authenticationModel: MultiAuthProvider) = service.markAllAsRead(authenticationModel)

}
