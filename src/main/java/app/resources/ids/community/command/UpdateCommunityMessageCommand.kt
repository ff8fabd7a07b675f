/*
 * Updates an existing community message. The edited message held in entity goes to the community
 * service's update endpoint, and the streamed response is parsed by the message sync handler.
 * Apart from the endpoint, it matches the create command and sets no id on the handler.
 */
package app.resources.ids.community.command

import com.branera.core.model.auth.MultiAuthProvider
import com.branera.branera.model.community.CommunityMessage

import app.parsing.ParsingManagerContract
import app.parsing.handler.ParsingHandler
import app.logging.Logger
import app.storage.tables.TableRegistry
import app.community.CommunityApi
import app.sync.community.CommunityMessageSyncHandler
import app.sync.command.AbstractGetSyncCommand
import okhttp3.ResponseBody
import retrofit2.Call

class UpdateCommunityMessageCommand(
    parsingProvider: ParsingManagerContract,
    logger: Logger,
    daoCache: TableRegistry,
    private val service: CommunityApi,
    private val handler: CommunityMessageSyncHandler
) :
    AbstractGetSyncCommand<CommunityMessage>(
        parsingProvider,
        logger,
        daoCache
    ) {

    override val commandName: String = "UpdateCommunityMessageCommand"

    override fun isStreaming(): Boolean = true

    /**
     * The handler is returned as injected, with no per-request setup before parsing.
     */
    override fun getParsers(): Map<String, ParsingHandler> {
        return hashMapOf(
            "" to handler
        )
    }

    override fun createCall(authenticationModel: MultiAuthProvider): Call<ResponseBody>? {
        return service.updateMessage(authenticationModel,entity)
    }

}
