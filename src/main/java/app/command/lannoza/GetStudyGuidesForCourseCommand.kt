/*
 * Fetches the study guides for the course held as this command's entity and sends the response to
 * the LannoZaSync handler under the key "StudyGuides". On execute, the course id goes onto the
 * handler first. The base class's execute then runs, and this class supplies its call through
 * createCall and its parsers through getParsers.
 */
package app.command.lannoza

import com.branera.core.model.auth.MultiAuthProvider
import com.branera.branera.model.Content
import app.api.studyguides.LannoZaContract
import app.logging.Logger
import app.parsing.ParsingManagerContract
import app.parsing.handler.ParsingHandler
import app.storage.tables.TableRegistry
import app.sync.SyncResult
import app.sync.command.AbstractGetSyncCommand
import content.sync.LannoZaSync
import okhttp3.ResponseBody
import retrofit2.Call

class GetStudyGuidesForCourseCommand(parsingProvider: ParsingManagerContract,
                                     logger: Logger,
                                     daoCache: TableRegistry,
                                     private val service: LannoZaContract,
                                     private val lannoZaHandler: LannoZaSync) : AbstractGetSyncCommand<Content>(parsingProvider, logger, daoCache) {

    override fun execute(authenticationModel: MultiAuthProvider): SyncResult {
        // This is set before super.execute runs, so the handler already holds the id when the base
        // class takes over. A null entity passes a null id.
        lannoZaHandler.setCourseId(entity?.id)
        return super.execute(authenticationModel)
    }

    override val commandName = "GetStudyGuidesForCourseCommand"

    override fun getParsers(): MutableMap<String, ParsingHandler> {
        val handlers = HashMap<String, ParsingHandler>()
        // A new map is built on each call, and it holds only this one entry.
        handlers["StudyGuides"] = lannoZaHandler
        return handlers
    }

    override fun createCall(authenticationModel: MultiAuthProvider): Call<ResponseBody>? {
        return service.fetchLannoZa(authenticationModel, entity?.id)
    }
}
