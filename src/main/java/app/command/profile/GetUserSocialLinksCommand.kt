/*
 * Fetches user links through UserProfileApi.getUserLinks and routes the response field keyed
 * "data" to UserLinkSyncHandler. execute resets the handler's user UUID before delegating to the
 * inherited run, which then builds the call and parses the response.
 */
package app.command.profile

import app.logging.Logger
import app.parsing.ParsingManagerContract
import app.parsing.handler.ParsingHandler
import app.storage.tables.TableRegistry
import app.sync.SyncResult
import app.sync.command.AbstractGetSyncCommand
import app.sync.user.UserLinkSyncHandler
import app.user.profile.remote.UserProfileApi
import com.branera.core.model.auth.MultiAuthProvider

class GetUserSocialLinksCommand(
    parsingProvider: ParsingManagerContract,
    logger: Logger,
    daoCache: TableRegistry,
    val userProfileService: UserProfileApi,
    val userLinkHandler: UserLinkSyncHandler,
) : AbstractGetSyncCommand<String>(parsingProvider, logger, daoCache) {
    override val commandName = "GetUserSocialLinksCommand"

    override fun execute(authenticationModel: MultiAuthProvider): SyncResult {
        // The UUID is cleared before the base run, so a value left on this handler instance by an
        // earlier use does not carry into this sync.
        userLinkHandler.setUserUuid(null)
        return super.execute(authenticationModel)
    }

    override fun getParsers(): MutableMap<String, ParsingHandler> {
        return mutableMapOf("data" to userLinkHandler)
    }

    override fun createCall(authenticationModel: MultiAuthProvider): retrofit2.Call<okhttp3.ResponseBody>? {
        return userProfileService.getUserLinks(authenticationModel)
    }

}
