/*
 * Reports whether phase-one migration is enabled, using a SyncResult that execute builds locally
 * rather than from a network call. The result is preset to true with response code 200. If it
 * counts as complete, that value is stored in AppSettings; otherwise the stored setting is
 * returned instead.
 */
package h.d.b.e0.a.migration

import app.logging.Logger
import app.parsing.ParsingManagerContract
import app.parsing.handler.ParsingHandler
import app.playback.settings.AppSettings
import app.services.ServiceMarker
import app.storage.tables.TableRegistry
import app.sync.SyncResult
import app.sync.command.AbstractGetSyncCommand
import com.branera.core.model.auth.MultiAuthProvider
import okhttp3.ResponseBody

class GetPhaseOneStatusCommand(
    private val migrationService: ServiceMarker,
    private val parameterManager: AppSettings,
    // Dependencies
    parsingManagerProvider: ParsingManagerContract,
    logger: Logger,
    daoCache: TableRegistry)
    : AbstractGetSyncCommand<Unit>(parsingManagerProvider, logger, daoCache)
{
    override val commandName: String
        get() = "GetPhaseOneStatusCommand"

    override fun isStreaming() = true

    override fun getParsers(): Map<String, ParsingHandler>
        = HashMap()

    override fun execute(authenticationModel: MultiAuthProvider): SyncResult
    {
        // The result is built directly, and super.execute is never called.
        val result = SyncResult()
        result.syncEntityResult = true
        result.networkResponseCode = 200

        if (result.isSyncComplete)
        {
            // The safe cast stores false for any non-Boolean or null value. With the preset above,
            // the value is true, so true is stored.
            parameterManager.isEnablePhaseOneMigration = result.syncEntityResult as? Boolean ?: false
        }
        else
        {
            // When the result does not count as complete, the value last saved in settings is
            // returned.
            result.syncEntityResult = parameterManager.isEnablePhaseOneMigration
        }

        return result
    }

    override fun createCall(authenticationModel: MultiAuthProvider): retrofit2.Call<ResponseBody>?
    {
        // The execute override above never calls this method.
        return null
    }
}
