/*
 * Submits the chosen answers to one exam question within an attempt. The entity is the list of
 * chosen choices: the question id comes from the first choice, and the ids of all choices are
 * sent. The parser map is empty, so no parsing handler is registered for the response. Set
 * attemptId before running; otherwise null is sent.
 */
package h.d.b.e0.a.exam

import app.content.exam.ExamRepository
import app.parsing.ParsingManagerContract
import app.parsing.handler.ParsingHandler
import app.logging.Logger
import app.storage.tables.TableRegistry
import app.sync.command.AbstractGetSyncCommand
import com.branera.core.model.auth.MultiAuthProvider
import com.branera.branera.model.ca.exam.ExamQuestionChoice
import okhttp3.ResponseBody

class SubmitExamAnswerCommand(
    // Services
    private val examService: ExamRepository,
    // Dependencies
    parsingProvider: ParsingManagerContract,
    logger: Logger,
    daoCache: TableRegistry)
    : AbstractGetSyncCommand<List<ExamQuestionChoice>>(parsingProvider, logger, daoCache)
{
    override val commandName: String
        get() = "SubmitExamAnswerCommand"

    override fun isStreaming(): Boolean
        = true

    /* Filter Params */
    var attemptId: String? = null

    override fun getParsers(): Map<String, ParsingHandler>
        = HashMap()



    override fun createCall(authenticationModel: MultiAuthProvider): retrofit2.Call<ResponseBody>? {
        // This assumes every choice in the list belongs to the same question. An empty or null
        // list yields a null questionId.
        val questionId = entity?.getOrNull(0)?.questionId
        // A choice with a null id is sent as an empty string, and a null entity sends an empty
        // list. For example, choices with ids "a" and null produce ["a", ""].
        val choiceIds = entity?.map { it.id ?: "" } ?: mutableListOf()

        return examService.submitExamAnswer(
            authenticationModel = authenticationModel,
            attemptId = attemptId,
            questionId = questionId,
            choiceIds = choiceIds)
    }
}
