/*
 * Fetches the basic section of a user profile through UserProfileApi.getBasicInfo and passes the
 * response to UserParsingHandler, the only registered parser. Unlike the about-info fetch command,
 * it sets no override user id on the handler before the request is built.
 */
package app.command.profile

import app.logging.Logger
import app.parsing.ParsingManagerContract
import app.parsing.handler.ParsingHandler
import app.parsing.handler.UserParsingHandler
import app.storage.tables.TableRegistry
import app.sync.command.AbstractGetSyncCommand
import app.user.profile.remote.UserProfileApi
import com.branera.core.model.auth.MultiAuthProvider
import com.branera.core.model.profile.User

class GetUserProfileBasicInfoCommand(
    parsingProvider: ParsingManagerContract,
    logger: Logger,
    daoCache: TableRegistry,
    val service: UserProfileApi,
    val userHandler: UserParsingHandler,
) : AbstractGetSyncCommand<User>(parsingProvider, logger, daoCache) {
    override val commandName = "GetUserProfileBasicInfoCommand"

    override fun getParsers() = mutableMapOf<String, ParsingHandler>("" to userHandler)

    override fun createCall(authenticationModel: MultiAuthProvider): retrofit2.Call<okhttp3.ResponseBody>? {
        return service.getBasicInfo(authenticationModel)
    }

    /**
     * Reports true to the base command, as the other profile fetch and update commands do.
     */
    override fun isStreaming(): Boolean {
        return true
    }

}
