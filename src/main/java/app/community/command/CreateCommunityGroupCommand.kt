/*
 * Sends a create request for the CommunityGroup held in entity and passes the response to
 * communityGroupHandler under the "schema" key. All other behaviour comes from the base command,
 * including streaming, because isStreaming is not overridden here.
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

class CreateCommunityGroupCommand(
        parsingProvider: ParsingManagerContract,
        braneRaLogger: Logger,
        daoCache: TableRegistry,
        val service: CommunityGroupRepository,
        val communityGroupHandler: CommunityGroupSyncHandler)
    : AbstractGetSyncCommand<CommunityGroup>(parsingProvider, braneRaLogger, daoCache) {

    override fun getParsers(): Map<String, ParsingHandler> {
        val parsers: MutableMap<String, ParsingHandler> = HashMap()
        // This key differs from the empty key that the get and update commands register, although
        // all three use the same handler type.
        parsers["schema"] = communityGroupHandler
        return parsers
    }

    override fun createCall(authenticationModel: MultiAuthProvider): Call<ResponseBody>? = service.createCommunityGroup(authenticationModel, entity)

    override val commandName: String get() {
        return "CreateCommunityGroupCommand"
    }
}
