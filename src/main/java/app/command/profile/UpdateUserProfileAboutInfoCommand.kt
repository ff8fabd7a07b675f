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

/**
 * Sends the held User entity to UserProfileApi.updateAboutInfo and parses the response with
 * UserParsingHandler, the only registered parser. Whatever entity holds when createCall runs is
 * the request body. Unlike the about-info fetch, this command sets no override user id on the
 * handler.
 */
class UpdateUserProfileAboutInfoCommand(
    parsingProvider: ParsingManagerContract,
    logger: Logger,
    daoCache: TableRegistry,
    val service: UserProfileApi,
    val userHandler: UserParsingHandler,
) : AbstractGetSyncCommand<User>(parsingProvider, logger, daoCache) {
    override val commandName = "UpdateUserProfileAboutInfoCommand"

    override fun getParsers() = mutableMapOf<String, ParsingHandler>("" to userHandler)

    override fun createCall(authenticationModel: MultiAuthProvider) = service.updateAboutInfo(authenticationModel, entity)

    override fun isStreaming(): Boolean {
        return true
    }

}
