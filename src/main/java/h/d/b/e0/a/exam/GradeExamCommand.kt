/*
 * Asks the server to grade the exam and returns the parsed results. The base sync flow builds the
 * request with createCall and parses the reply through examResultsHandler. After a complete sync,
 * execute copies examResults into syncEntityResult. The request sends no entity, only the auth
 * model.
 */
package h.d.b.e0.a.exam

import app.exam.sync.parsers.ExamResultsParser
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

class GradeExamCommand(val examService: ExamRepository,
                       val examResultsHandler: ExamResultsParser,
                       parsingProvider: ParsingManagerContract,
                       logger: Logger,
                       daoCache: TableRegistry)
    : AbstractGetSyncCommand<String>(parsingProvider, logger, daoCache) {

    override val commandName get() = "GradeExamCommand"

    override fun isStreaming() = true

    override fun execute(authenticationModel: MultiAuthProvider): SyncResult {
        val syncResult = super.execute(authenticationModel)
        // On an incomplete sync, the results are not copied, so the base class's result stands.
        if (syncResult.isSyncComplete) { syncResult.syncEntityResult = examResultsHandler.examResults }
        return syncResult
    }

    override fun createCall(authenticationModel: MultiAuthProvider): Call<ResponseBody>? {
        // The entity is not used, so any value set on this command has no effect on the request.
        return examService.gradeExam(authenticationModel)
    }

    override fun getParsers(): MutableMap<String, ParsingHandler> {
        val handlers = HashMap<String, ParsingHandler>()
        handlers[""] = examResultsHandler
        return handlers
    }

}
