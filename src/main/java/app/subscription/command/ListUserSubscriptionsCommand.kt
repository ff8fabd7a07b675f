/*
 * Lists the groups the current user belongs to and passes the response to the subscription sync
 * handler under an empty key, in streaming mode. Although the command is typed on a `String`
 * entity, `createCall` never reads `entity`. The request is keyed only by the last known user id
 * from settings, so that value must be set before the command executes.
 */
package app.subscription.command

import app.community.membership.GroupMembershipApi
import app.parsing.ParsingManagerContract
import app.parsing.handler.ParsingHandler
import app.logging.Logger
import app.playback.settings.AppSettings
import app.storage.tables.TableRegistry
import app.sync.command.AbstractGetSyncCommand
import app.sync.community.CommunitySubscriptionSyncHandler
import com.branera.core.model.auth.MultiAuthProvider
import okhttp3.ResponseBody
import retrofit2.Call

class ListUserSubscriptionsCommand(
        parsingProvider: ParsingManagerContract,
        logger: Logger,
        daoCache: TableRegistry,
        private val service: GroupMembershipApi,
        private val handler: CommunitySubscriptionSyncHandler,
        private val parameterManager: AppSettings) : AbstractGetSyncCommand<String>(parsingProvider, logger, daoCache) {
    private val name = "ListUserSubscriptionsCommand"

    override val commandName: String get() {
        return name
    }

    override fun getParsers(): Map<String, ParsingHandler> {
        return hashMapOf("" to handler)
    }


    override fun createCall(authenticationModel: MultiAuthProvider): Call<ResponseBody>? {
        // The user id is read from settings each time a call is created, so a change between runs
        // takes effect on the next call.
        return service.fetchMemberGroups(authenticationModel, parameterManager.lastKnownUserId)
    }

    override fun isStreaming(): Boolean {
        // Streaming is enabled, as in the other single-handler subscription commands.
        return true
    }

}
