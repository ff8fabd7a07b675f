/*
 * Searches members by the query string held in entity. Unlike the other commands here, it returns
 * the parsed members in the sync result. getParsers switches the shared handler into keeping every
 * member it parses. execute then runs the inherited sync and, only when that sync reports
 * completion, copies the kept list into syncEntityResult.
 */
package app.resources.ids.member.command

import com.branera.core.model.auth.MultiAuthProvider

import app.parsing.ParsingManagerContract
import app.parsing.handler.ParsingHandler
import app.logging.Logger
import app.storage.tables.TableRegistry
import app.membership.MemberApi
import app.sync.SyncResult
import app.sync.community.CommunityMemberSyncHandler
import app.sync.command.AbstractGetSyncCommand
import okhttp3.ResponseBody
import retrofit2.Call

class SearchMembersCommand(
    parsingProvider: ParsingManagerContract,
    logger: Logger, daoCache: TableRegistry,
    private val service: MemberApi,
    private val handler: CommunityMemberSyncHandler) :
    AbstractGetSyncCommand<String>(
        parsingProvider,
        logger,
        daoCache
    ) {

    override val commandName: String = "SearchMembersCommand"

    /**
     * Wraps the inherited execute without changing how the request runs. On an incomplete sync,
     * the result comes back as the base returned it, with no member list attached.
     */
    override fun execute(authenticationModel: MultiAuthProvider): SyncResult {
        val syncResult = super.execute(authenticationModel)

        // since we have set "Keep list" to true in the Sync Handler we can get them.
        if(syncResult.isSyncComplete){
            syncResult.syncEntityResult = handler.getParsedMembers()
        }

        return syncResult
    }

    override fun getParsers(): Map<String, ParsingHandler> {
        // The flag is set on every request for parsers, and this class never sets it back to
        // false.
        handler.setKeepListOfParsedMembers(true)
        return hashMapOf(
            "rows" to handler
        )
    }

    override fun createCall(authenticationModel: MultiAuthProvider): Call<ResponseBody>? {
        // The query string goes unchanged to the member service's search endpoint.
        return service.searchMembers(authenticationModel,entity)
    }
}
