/*
 * Sends an update for the CommunityGroup held in entity, passes the response to
 * communityGroupHandler under the empty key, and turns streaming on. Its parser setup and
 * streaming match GetCommunityGroupCommand. The create command takes the same entity type but
 * binds the handler to "schema" and keeps the default streaming.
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
import com.branera.branera.model.community.CommunityGroup
import okhttp3.ResponseBody
import retrofit2.Call

class UpdateCommunityGroupCommand(
        parsingProvider: ParsingManagerContract,
        braneRaLogger: Logger,
        daoCache: TableRegistry,
        val service: CommunityGroupRepository,
        val communityGroupHandler: CommunityGroupSyncHandler)
    : AbstractGetSyncCommand<CommunityGroup>(parsingProvider, braneRaLogger, daoCache) {

    override fun getParsers(): Map<String, ParsingHandler> {
        val parsers: MutableMap<String, ParsingHandler> = HashMap()
        parsers[""] = communityGroupHandler
        return parsers
    }

    override fun createCall(authenticationModel: MultiAuthProvider): Call<ResponseBody>? = service.updateCommunityGroup(authenticationModel, entity)

    /**
     * Streaming is on here, as in the get command, while create leaves the base default in place.
     */
    override fun isStreaming(): Boolean {
        return true
    }

    override val commandName: String get() {
        return "UpdateCommunityGroupCommand"
    }
}
