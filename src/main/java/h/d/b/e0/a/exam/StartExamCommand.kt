/*
 * Starts an exam for the entity and returns the exam info parsed from the reply. createCall and
 * getParsers feed the base sync flow. execute copies examInfoHandler.examInfo into the result only
 * after a complete sync. ExamStatusCommand follows the same flow without an entity.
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

class StartExamCommand(val examService: ExamRepository,
                       val examInfoHandler: ExamInfoParser,
                       parsingProvider: ParsingManagerContract,
                       logger: Logger,
                       daoCache: TableRegistry)
    : AbstractGetSyncCommand<String>(parsingProvider, logger, daoCache) {

    override val commandName get() = "StartExamCommand"

    override fun isStreaming() = true

    override fun execute(authenticationModel: MultiAuthProvider): SyncResult {
        val syncResult = super.execute(authenticationModel)
        // examInfo is read after super.execute, which runs the request and the parse that fills
        // it.
        if (syncResult.isSyncComplete) { syncResult.syncEntityResult = examInfoHandler.examInfo }
        return syncResult
    }

    override fun createCall(authenticationModel: MultiAuthProvider): Call<ResponseBody>? {
        // entity is passed through as is, including null.
        return examService.startExam(authenticationModel, entity)
    }

    override fun getParsers(): MutableMap<String, ParsingHandler> {
        val handlers = HashMap<String, ParsingHandler>()
        handlers[""] = examInfoHandler
        return handlers
    }

}
