package h.d.b.e0.a.lab

import app.logging.Logger
import app.parsing.ParsingManagerContract
import app.parsing.handler.ParsingHandler
import app.storage.tables.TableRegistry
import app.sync.command.AbstractGetSyncCommand
import app.sync.lab.LabSyncHandler
import app.labs.LabRepository
import com.branera.core.model.auth.MultiAuthProvider
import com.branera.branera.model.SyllabusItem
import okhttp3.ResponseBody

/**
 * Fetches the detail of one lab syllabus item and streams the response into a LabSyncHandler. The
 * class overrides only the parser map and the call, so the base class's execute runs unchanged.
 */
class GetHolDetailCommand(
    // Services
    private val labService: LabRepository,
    // Handlers
    private val labHandler: LabSyncHandler,
    // Dependencies
    parsingManagerProvider: ParsingManagerContract,
    logger: Logger,
    daoCache: TableRegistry)
    : AbstractGetSyncCommand<SyllabusItem>(parsingManagerProvider, logger, daoCache)
{
    override val commandName: String
        get() = "GetHOLDetailComand"

    override fun getParsers(): Map<String, ParsingHandler>
        {
            val map = HashMap<String, ParsingHandler>()
            // The lab handler is the only parser, registered under the empty key.
            map[""] = labHandler
            return map
        }

    override fun isStreaming() = true

    override fun createCall(authenticationModel: MultiAuthProvider): retrofit2.Call<ResponseBody>? {
        // The lab is requested by the item's remoteId, not its local id. A null entity sends a
        // null id.
        return labService.fetchLab(
            authenticationModel = authenticationModel,
            id = entity?.remoteId)
    }
}
