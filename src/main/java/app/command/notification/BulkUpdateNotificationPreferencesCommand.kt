/*
 * Sends the held list of notification preferences to the notification service and, once the base
 * sync run reports completion, writes that same list into the local preference repository. execute
 * wraps the inherited run, and createCall builds the request from entity. getParsers registers no
 * handlers, so local storage comes from the list that was sent, not from the response.
 */
package app.command.notification

import api.notification.NotificationService
import app.notification.repo.NotificationPreferenceRepository
import app.parsing.ParsingManagerContract
import app.parsing.handler.ParsingHandler
import app.logging.Logger
import app.storage.tables.TableRegistry
import app.sync.SyncResult
import app.sync.command.AbstractGetSyncCommand
import com.branera.core.model.auth.MultiAuthProvider
import com.branera.core.model.notification.CoreNotificationPreference

class BulkUpdateNotificationPreferencesCommand(
    parsingProvider: ParsingManagerContract,
    logger: Logger,
    daoCache: TableRegistry,
    val service: NotificationService,
    val preferenceManager: NotificationPreferenceRepository,
) : AbstractGetSyncCommand<List<CoreNotificationPreference>>(parsingProvider, logger, daoCache) {
    override val commandName = "BulkUpdateNotificationPreferencesCommand"

    override fun execute(authenticationModel: MultiAuthProvider): SyncResult {
        // The base run must finish first, because the local write depends on the isSyncComplete
        // flag it returns.
        val result = super.execute(authenticationModel)
        if (result.isSyncComplete) {
            // A null entity becomes an empty list here, so the repository call still runs.
            preferenceManager.insertOrUpdateAll(entity ?: emptyList())
        }
        return result
    }

    override fun getParsers() = mutableMapOf<String, ParsingHandler>()

    override fun createCall(authenticationModel: MultiAuthProvider) = service.updatePreferences(authenticationModel, entity)

    override fun isStreaming(): Boolean {
        return true
    }

}
