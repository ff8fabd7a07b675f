/*
 * Creates one community message on the server. The message held in entity goes to the community
 * service's create endpoint, and the streamed response is parsed by the message sync handler. The
 * inherited sync command supplies authentication and drives the call and parsing; this class only
 * picks the endpoint and the handler.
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

class CreateCommunityMessageCommand(
    parsingProvider: ParsingManagerContract,
    logger: Logger,
    daoCache: TableRegistry,
    private val service: CommunityApi,
    private val handler: CommunityMessageSyncHandler) :
    AbstractGetSyncCommand<CommunityMessage>(parsingProvider,logger , daoCache) {

    override val commandName: String = "CreateCommunityMessageCommand"

    /**
     * Set to true here; the message search command in this package keeps the inherited default
     * instead.
     */
    override fun isStreaming(): Boolean = true

    override fun getParsers(): Map<String, ParsingHandler> {
        return hashMapOf(
            "" to handler
        )
    }

    override fun createCall(authenticationModel: MultiAuthProvider): Call<ResponseBody>? {
        return service.createMessage(authenticationModel,entity)
    }

}
