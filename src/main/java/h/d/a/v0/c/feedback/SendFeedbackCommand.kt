/*
 * Submits feedback made from four text fields that callers set on the command before it runs. It
 * registers no parsers, and the request is built only from the field values present when
 * createCall runs.
 */
package h.d.a.v0.c.feedback

import app.logging.Logger
import app.parsing.ParsingManagerContract
import app.parsing.handler.ParsingHandler
import app.storage.tables.TableRegistry
import app.sync.command.AbstractGetSyncCommand
import com.branera.core.model.auth.MultiAuthProvider
import com.branera.core.retrofit.feedback.FeedbackService
import kotlin.Pair
import okhttp3.ResponseBody
import retrofit2.Call

class SendFeedbackCommand(
    parsingProvider: ParsingManagerContract,
    logger: Logger,
    daoCache: TableRegistry,
    private val service: FeedbackService
) : AbstractGetSyncCommand<String>(parsingProvider, logger, daoCache) {

    override val commandName: String = "SendFeedbackCommand"

    /**
     * Assign these before the call is built, because createCall reads their current values at that
     * moment; all four start as empty strings.
     */
    var name = ""
    var email = ""
    var subject = ""
    var body = ""

    val customFields: MutableList<Pair<Long, String>> = mutableListOf()
    val tags: MutableList<String> = mutableListOf()

    override fun getParsers(): MutableMap<String, ParsingHandler> = hashMapOf()

    override fun createCall(authenticationModel: MultiAuthProvider): Call<ResponseBody>? {
        return service.submitFeedback(name, email, subject, body)
    }
}
