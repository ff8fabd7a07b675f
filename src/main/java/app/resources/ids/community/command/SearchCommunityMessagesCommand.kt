/*
 * Searches community messages through the service's list endpoint, passing the query parameters
 * object held in entity unchanged. Unlike the single-message commands in this package, it does not
 * override isStreaming, so the inherited default applies. Its handler is registered under the key
 * rows instead of the empty key.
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

class SearchCommunityMessagesCommand(
    parsingProvider: ParsingManagerContract,
    logger: Logger,
    daoCache: TableRegistry,
    private val service: CommunityApi,
    private val handler: CommunityMessageSyncHandler) :
    AbstractGetSyncCommand<CommunityApi.QueryParams>(
        parsingProvider,
        logger,
        daoCache
    ) {

    override val commandName: String = "SearchCommunityMessagesCommand"

    /**
     * No thread or message id is set on the handler here, unlike the delete and thread-listing
     * commands.
     */
    override fun getParsers(): Map<String, ParsingHandler> {
        return hashMapOf(
            "rows" to handler
        )
    }

    override fun createCall(authenticationModel: MultiAuthProvider): Call<ResponseBody>? {
        return service.listMessages(authenticationModel, entity)
    }
}
