/*
 * Fetches the members of one group, where the command's `Int` entity is the group. `createCall`
 * first stores the group on the shared subscription handler and then builds the
 * `fetchGroupMembers` call. The handler then parses entries under the "rows" key with that group
 * already set. No streaming override is made.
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

class GetSubscriptionsForGroupCommand(
        parsingProvider: ParsingManagerContract,
        logger: Logger,
        daoCache: TableRegistry,
        private val service: GroupMembershipApi,
        private val subscriptionHandler: CommunitySubscriptionSyncHandler) : AbstractGetSyncCommand<Int>(parsingProvider, logger, daoCache) {

    private val name = "GetSubscriptionsForGroupCommand"

    override val commandName: String get() {
        return name
    }

    override fun getParsers(): Map<String, ParsingHandler> {
        return hashMapOf("rows" to subscriptionHandler )
    }


    override fun createCall(authenticationModel: MultiAuthProvider): Call<ResponseBody>? {
        // This must run before the response is parsed, because the handler keeps this group as
        // state. If one handler instance serves two commands, the later call's group replaces the
        // earlier one.
        subscriptionHandler.setGroupId(entity)
        return service.fetchGroupMembers(authenticationModel, entity)
    }


}
