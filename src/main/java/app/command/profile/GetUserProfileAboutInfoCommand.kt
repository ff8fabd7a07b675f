/*
 * Fetches the about section of a user profile and parses the response with UserParsingHandler, the
 * sole registered parser. createCall sets the handler's override user id from
 * AppSettings.lastKnownUserUuid before returning the request, so the handler already holds that id
 * when the inherited flow passes it the response.
 */
package app.command.profile

import app.logging.Logger
import app.parsing.ParsingManagerContract
import app.parsing.handler.ParsingHandler
import app.parsing.handler.UserParsingHandler
import app.playback.settings.AppSettings
import app.storage.tables.TableRegistry
import app.sync.command.AbstractGetSyncCommand
import app.user.profile.remote.UserProfileApi
import com.branera.core.model.auth.MultiAuthProvider
import com.branera.core.model.profile.User

class GetUserProfileAboutInfoCommand(
    parsingProvider: ParsingManagerContract,
    logger: Logger,
    daoCache: TableRegistry,
    val parameterManager: AppSettings,
    val service: UserProfileApi,
    val userHandler: UserParsingHandler,
) : AbstractGetSyncCommand<User>(parsingProvider, logger, daoCache) {
    override val commandName = "GetUserProfileAboutInfoCommand"

    override fun getParsers() = mutableMapOf<String, ParsingHandler>("" to userHandler)

    override fun createCall(authenticationModel: MultiAuthProvider): retrofit2.Call<okhttp3.ResponseBody>? {
        userHandler.setOverrideUserId(parameterManager.lastKnownUserUuid)
        return service.getAboutInfo(authenticationModel)
    }

    override fun isStreaming(): Boolean {
        return true
    }

}
