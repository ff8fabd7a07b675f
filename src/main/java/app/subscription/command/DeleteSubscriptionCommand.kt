/*
 * Leaves a group on the server and then removes the matching local subscription row. `execute`
 * first runs the base sync, which builds the `leaveGroup` call from the `Int` entity. Only when
 * that result reports completion does it look up and delete the local record. The lookup uses both
 * the entity and the last known user id from settings.
 */
package app.subscription.command

import app.community.db.CommunitySubscriptionTable
import app.community.membership.GroupMembershipApi
import app.parsing.ParsingManagerContract
import app.parsing.handler.ParsingHandler
import app.logging.Logger
import app.playback.settings.AppSettings
import app.storage.tables.TableRegistry
import app.sync.SyncResult
import app.sync.command.AbstractGetSyncCommand
import com.branera.core.model.auth.MultiAuthProvider
import com.branera.branera.model.community.CommunitySubscription
import okhttp3.ResponseBody
import retrofit2.Call

class DeleteSubscriptionCommand(
        parsingProvider: ParsingManagerContract,
        logger: Logger,
        daoCache: TableRegistry,
        private val service: GroupMembershipApi,
        private val parameterManager: AppSettings) : AbstractGetSyncCommand<Int>(parsingProvider, logger, daoCache) {

    private val name = "DeleteSubscriptionCommand"

    override fun execute(authenticationModel: MultiAuthProvider): SyncResult {
        // The server call runs first, so a failed or incomplete sync leaves the local row in
        // place.
        val result = super.execute(authenticationModel)
        // Once the server call completed, drop the local copy of the subscription
        if (result.isSyncComplete) {
            val resolver = daoCache.getResolver(CommunitySubscription::class.java)
            // The unchecked cast throws `ClassCastException` if the registry returns some other
            // resolver for this class.
            val subscription = (resolver as CommunitySubscriptionTable).
                    findSubscription(entity, parameterManager.lastKnownUserId)

            // A missing local row is not an error; the server result is still returned unchanged.
            if (subscription != null) {
                resolver.delete(subscription)
            }
        }

        // The caller gets the base result whether or not a local row was deleted.
        return result
    }

    override val commandName: String get() {
        return name
    }

    override fun getParsers(): Map<String, ParsingHandler> {
        // No parsers are registered; cleanup is done in `execute`, not through a response handler.
        return hashMapOf()
    }


    override fun createCall(authenticationModel: MultiAuthProvider): Call<ResponseBody>? {
        return service.leaveGroup(authenticationModel, entity)
    }

    override fun isStreaming(): Boolean {
        return true
    }

}
