/*
 * Requests the current exam status and returns the exam info parsed from the reply. The base sync
 * flow calls createCall and getParsers. execute reads examInfoHandler.examInfo after a complete
 * sync. StartExamCommand uses the same parser type but sends an entity.
 */
package h.d.b.e0.a.exam

import app.exam.sync.parsers.ExamInfoParser
import app.content.exam.ExamRepository
import app.logging.Logger
import app.parsing.ParsingManagerContract
import app.parsing.handler.ParsingHandler
import app.storage.tables.TableRegistry
import app.sync.SyncResult
import app.sync.command.AbstractGetSyncCommand
import com.branera.core.model.auth.MultiAuthProvider
import okhttp3.ResponseBody
import retrofit2.Call

class ExamStatusCommand(val examService: ExamRepository,
                        val examInfoHandler: ExamInfoParser,
                        parsingProvider: ParsingManagerContract,
                        logger: Logger,
                        daoCache: TableRegistry)
    : AbstractGetSyncCommand<String>(parsingProvider, logger, daoCache) {

    override val commandName get() = "GetExamStatusCommand"

    override fun isStreaming() = true

    override fun execute(authenticationModel: MultiAuthProvider): SyncResult {
        val syncResult = super.execute(authenticationModel)
        // Reading examInfo before super.execute would miss the reply, since parsing happens during
        // that call.
        if (syncResult.isSyncComplete) { syncResult.syncEntityResult = examInfoHandler.examInfo }
        return syncResult
    }

    override fun createCall(authenticationModel: MultiAuthProvider): Call<ResponseBody>? {
        // The status request uses only the auth model and ignores entity.
        return examService.getExamStatus(authenticationModel)
    }

    override fun getParsers(): MutableMap<String, ParsingHandler> {
        val handlers = HashMap<String, ParsingHandler>()
        handlers[""] = examInfoHandler
        return handlers
    }

}
