/*
 * Fetches the messages of one thread from the community service. The integer thread id held in
 * entity is sent with the request, and the streamed response is parsed by the message sync
 * handler, which is first given that thread id.
 */
package app.resources.ids.community.command

import com.branera.core.model.auth.MultiAuthProvider

import app.parsing.ParsingManagerContract
import app.parsing.handler.ParsingHandler
import app.logging.Logger
import app.storage.tables.TableRegistry
import app.community.CommunityApi
import app.sync.community.CommunityMessageSyncHandler
import app.sync.command.AbstractGetSyncCommand
import okhttp3.ResponseBody
import retrofit2.Call

class ListThreadMessagesCommand(
    parsingProvider: ParsingManagerContract,
    logger: Logger, daoCache: TableRegistry,
    private val service: CommunityApi,
    private val handler: CommunityMessageSyncHandler) :
    AbstractGetSyncCommand<Int>(
        parsingProvider,
        logger,
        daoCache
    ) {

    override val commandName: String = "ListThreadMessagesCommand"

    override fun isStreaming(): Boolean = true

    override fun getParsers(): Map<String, ParsingHandler> {
        // This runs each time parsers are requested, so the handler holds the same thread id that
        // createCall sends rather than an earlier value.
        handler.setThreadId(entity)
        return hashMapOf(
            "" to handler
        )
    }

    override fun createCall(authenticationModel: MultiAuthProvider): Call<ResponseBody>? {
        return service.getThreadMessages(authenticationModel, entity)
    }

}
