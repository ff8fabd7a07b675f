/*
 * Fetches one community group by the Int id held in entity and passes the response to
 * communityGroupHandler under the empty key. It uses the same handler type as the create, update
 * and search commands, and like the update command it turns streaming on.
 */
package app.community.command

import app.logging.Logger
import app.parsing.ParsingManagerContract
import app.parsing.handler.ParsingHandler
import app.storage.tables.TableRegistry
import app.sync.command.AbstractGetSyncCommand
import app.community.group.CommunityGroupRepository
import app.sync.community.CommunityGroupSyncHandler
import com.branera.core.model.auth.MultiAuthProvider
import okhttp3.ResponseBody
import retrofit2.Call

class GetCommunityGroupCommand(
        parsingProvider: ParsingManagerContract,
        braneRaLogger: Logger,
        daoCache: TableRegistry,
        val service: CommunityGroupRepository,
        val communityGroupHandler: CommunityGroupSyncHandler)
    : AbstractGetSyncCommand<Int>(parsingProvider, braneRaLogger, daoCache) {

    override fun getParsers(): Map<String, ParsingHandler> {
        val parsers: MutableMap<String, ParsingHandler> = HashMap()
        parsers[""] = communityGroupHandler
        return parsers
    }

    override fun createCall(authenticationModel: MultiAuthProvider): Call<ResponseBody>? = service.getCommunityGroup(authenticationModel, entity)

    /**
     * Returning true matches the badge detail and update commands; create, invite and search keep
     * the base class default.
     */
    override fun isStreaming(): Boolean {
        return true
    }

    override val commandName: String get() {
        return "GetCommunityGroupCommand"
    }
}
