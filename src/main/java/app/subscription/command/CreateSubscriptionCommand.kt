/*
 * Joins the user to a group on the server, where the command's `Int` entity is passed to
 * `joinGroup` as the group argument. The membership response goes to the subscription sync
 * handler, registered under an empty key, and the command runs in streaming mode. It stores
 * nothing locally itself; any local record comes from what the handler does with the parsed
 * response.
 */
package app.subscription.command

import app.community.membership.GroupMembershipApi
import app.parsing.ParsingManagerContract
import app.parsing.handler.ParsingHandler
import app.logging.Logger
import app.storage.tables.TableRegistry
import app.sync.command.AbstractGetSyncCommand
import app.sync.community.CommunitySubscriptionSyncHandler
import com.branera.core.model.auth.MultiAuthProvider
import okhttp3.ResponseBody
import retrofit2.Call

class CreateSubscriptionCommand(
        parsingProvider: ParsingManagerContract,
        logger: Logger,
        daoCache: TableRegistry,
        private val service: GroupMembershipApi,
        private val handler: CommunitySubscriptionSyncHandler) : AbstractGetSyncCommand<Int>(parsingProvider, logger, daoCache) {

    private val name = "CreateSubscriptionCommand"

    override val commandName: String get() {
        return name
    }

    override fun getParsers(): Map<String, ParsingHandler> {
        return hashMapOf("" to handler)
    }


    override fun createCall(authenticationModel: MultiAuthProvider): Call<ResponseBody>? {
        // `entity` must hold the group value before `execute` leads here.
        return service.joinGroup(authenticationModel, entity)
    }

    override fun isStreaming(): Boolean {
        return true
    }

}
