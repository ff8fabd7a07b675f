/*
 * Deletes one community message by its integer id. The id held in entity goes to the community
 * service's delete endpoint, and the streamed response is parsed by the message sync handler,
 * which is first given the same id.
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

class DeleteCommunityMessageCommand(
    parsingProvider: ParsingManagerContract,
    logger: Logger, daoCache: TableRegistry,
    private val service: CommunityApi,
    private val handler: CommunityMessageSyncHandler) :
    AbstractGetSyncCommand<Int>(parsingProvider,logger , daoCache) {

    override val commandName: String = "DeleteCommunityMessageCommand"

    override fun isStreaming(): Boolean = true

    override fun getParsers(): Map<String, ParsingHandler> {
        // This runs on every request for parsers, so the handler holds this command's id rather
        // than one left from an earlier use.
        handler.setMessageId(entity)
        return hashMapOf(
            "" to handler
        )
    }

    override fun createCall(authenticationModel: MultiAuthProvider): Call<ResponseBody>? {
        return service.deleteMessage(authenticationModel,entity)
    }

}
