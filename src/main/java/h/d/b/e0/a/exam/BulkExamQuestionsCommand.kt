/*
 * Submits a batch of exam attempts and returns the exam questions parsed from the reply. execute
 * runs the base sync flow, which builds the request with createCall and parses with the handlers
 * from getParsers. Only when that sync completes is examQuestionHandler.examQuestions copied into
 * the result, so the handler is read after the parse it fills.
 */
package h.d.b.e0.a.exam

import app.exam.sync.parsers.ExamQuestionsParser
import app.content.exam.ExamRepository
import app.logging.Logger
import app.parsing.ParsingManagerContract
import app.parsing.handler.ParsingHandler
import app.storage.tables.TableRegistry
import app.sync.SyncResult
import app.sync.command.AbstractGetSyncCommand
import com.branera.core.model.auth.MultiAuthProvider
import com.branera.branera.model.ca.exam.ExamAttempt
import okhttp3.ResponseBody
import retrofit2.Call

/**
 * Command for submitting a batch of exam attempts
 *
 */
class BulkExamQuestionsCommand(val examService: ExamRepository,
                               val examQuestionHandler: ExamQuestionsParser,
                               parsingProvider: ParsingManagerContract,
                               logger: Logger,
                               daoCache: TableRegistry)
    : AbstractGetSyncCommand<List<ExamAttempt>>(parsingProvider, logger, daoCache) {

    override val commandName get() = "GetBulkExamQuestionsCommand"

    override fun isStreaming() = true

    override fun execute(authenticationModel: MultiAuthProvider): SyncResult {
        val syncResult = super.execute(authenticationModel)
        // On an incomplete sync, syncEntityResult is left as the base class set it.
        if (syncResult.isSyncComplete) { syncResult.syncEntityResult = examQuestionHandler.examQuestions }
        return syncResult
    }

    override fun createCall(authenticationModel: MultiAuthProvider): Call<ResponseBody>? {
        // A null entity still sends a request, with an empty list of attempts.
        return examService.submitExamAttemptsBatch(authenticationModel, entity ?: emptyList())
    }

    override fun getParsers(): MutableMap<String, ParsingHandler> {
        val handlers = HashMap<String, ParsingHandler>()
        handlers[""] = examQuestionHandler
        return handlers
    }
}
