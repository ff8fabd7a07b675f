/*
 * Cancels a subscription on the server by passing the command's `Int` entity to
 * `cancelSubscription`. It registers no parsers and does not override `isStreaming`. Unlike
 * `DeleteSubscriptionCommand`, it does not touch the local subscription table afterwards.
 */
package app.subscription.command

import app.community.membership.GroupMembershipApi
import app.parsing.ParsingManagerContract
import app.parsing.handler.ParsingHandler
import app.logging.Logger
import app.storage.tables.TableRegistry
import app.sync.command.AbstractGetSyncCommand
import com.branera.core.model.auth.MultiAuthProvider
import okhttp3.ResponseBody
import retrofit2.Call

class DeleteSubscriptionByIdCommand(
        parsingProvider: ParsingManagerContract,
        logger: Logger,
        daoCache: TableRegistry,
        private val service: GroupMembershipApi) : AbstractGetSyncCommand<Int>(parsingProvider, logger, daoCache) {

    private val name = "DeleteSubscriptionByIdCommand"

    override val commandName: String get() {
        return name
    }

    override fun getParsers(): Map<String, ParsingHandler> {
        // With an empty map, no handler receives any part of the response.
        return hashMapOf()
    }


    override fun createCall(authenticationModel: MultiAuthProvider): Call<ResponseBody>? {
        return service.cancelSubscription(authenticationModel, entity)
    }

}
