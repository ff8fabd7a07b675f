/*
 * Fetches exam questions for the entity and returns the parsed question. The base sync builds the
 * request with createCall and routes the reply through the handlers from getParsers. After a
 * complete sync, execute copies examQuestionHandler.examQuestion into the result. This is the only
 * command here that also registers an error-response handler.
 */
package h.d.b.e0.a.exam

import app.exam.sync.parsers.ExamQuestionParser
import app.content.exam.ExamRepository
import app.logging.Logger
import app.parsing.ParsingManagerContract
import app.parsing.handler.ErrorResponseHandler
import app.parsing.handler.ParsingHandler
import app.storage.tables.TableRegistry
import app.sync.SyncResult
import app.sync.command.AbstractGetSyncCommand
import com.branera.core.model.auth.MultiAuthProvider
import okhttp3.ResponseBody
import retrofit2.Call

/**
 * Command for getting a single Exam Question
 *
 */
class ExamQuestionCommand(val examService: ExamRepository,
                          val examQuestionHandler: ExamQuestionParser,
                          parsingProvider: ParsingManagerContract,
                          logger: Logger,
                          daoCache: TableRegistry)
    : AbstractGetSyncCommand<String>(parsingProvider, logger, daoCache) {

    override val commandName get() = "GetExamQuestionCommand"

    override fun isStreaming() = true

    override fun execute(authenticationModel: MultiAuthProvider): SyncResult {
        val syncResult = super.execute(authenticationModel)
        // examQuestion is taken from the handler only after a complete sync, once parsing inside
        // super.execute has run.
        if (syncResult.isSyncComplete) { syncResult.syncEntityResult = examQuestionHandler.examQuestion }
        return syncResult
    }

    override fun createCall(authenticationModel: MultiAuthProvider): Call<ResponseBody>? {
        // entity is passed on unchanged, even when null.
        return examService.getExamQuestions(authenticationModel, entity)
    }

    override fun getParsers(): MutableMap<String, ParsingHandler> {
        val handlers = HashMap<String, ParsingHandler>()
        handlers[""] = examQuestionHandler
        // A "message" field in the reply is routed to ErrorResponseHandler, alongside the question
        // parser's entry.
        handlers["message"] = ErrorResponseHandler()
        return handlers
    }

}
