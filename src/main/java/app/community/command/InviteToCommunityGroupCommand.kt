/*
 * Sends an invitation built from the CommunityGroupInvitation held in entity and registers no
 * response parsers. The parser map is empty, so the base command has no handler to pass the
 * response body to.
 */
package app.community.command

import app.logging.Logger
import app.parsing.ParsingManagerContract
import app.parsing.handler.ParsingHandler
import app.storage.tables.TableRegistry
import app.sync.command.AbstractGetSyncCommand
import app.community.group.CommunityGroupRepository
import app.community.group.CommunityGroupRepository.CommunityGroupInvitationDto as CommunityGroupInvitation
import com.branera.core.model.auth.MultiAuthProvider
import okhttp3.ResponseBody
import retrofit2.Call

class InviteToCommunityGroupCommand(
        parsingProvider: ParsingManagerContract,
        logger: Logger,
        daoCache: TableRegistry,
        val service: CommunityGroupRepository)
    : AbstractGetSyncCommand<CommunityGroupInvitation>(parsingProvider, logger, daoCache) {

    override fun getParsers(): Map<String, ParsingHandler> {
        // A new empty map is returned on every call, so no key of the response is bound to any
        // handler.
        return HashMap()
    }

    override fun createCall(authenticationModel: MultiAuthProvider): Call<ResponseBody>? = service.createInvitation(authenticationModel, entity)

    override val commandName: String get() {
        return "InviteToCommunityGroupCommand"
    }
}
