/*
 * Builds a GetUserProfileAboutInfoCommand from six untagged bindings. It takes the usual
 * ParsingManagerContract, Logger and TableRegistry, plus AppSettings, UserProfileApi and
 * UserParsingHandler.
 */
package app.di

import app.command.profile.GetUserProfileAboutInfoCommand
import app.logging.Logger
import app.parsing.ParsingManagerContract
import app.parsing.handler.UserParsingHandler
import app.playback.settings.AppSettings
import app.storage.tables.TableRegistry
import app.user.profile.remote.UserProfileApi
import org.kodein.di.TT
import org.kodein.di.bindings.NoArgBindingKodein

class SearchRepositoryFactory : (NoArgBindingKodein<*>) -> GetUserProfileAboutInfoCommand {
    override fun invoke(scope: NoArgBindingKodein<*>): GetUserProfileAboutInfoCommand {
        val appContext: ParsingManagerContract = scope.dkodein.Instance(TT(ParsingManagerContract::class.java), null)
        val dao: Logger = scope.dkodein.Instance(TT(Logger::class.java), null)
        val db: TableRegistry = scope.dkodein.Instance(TT(TableRegistry::class.java), null)
        // AppSettings is passed as the fourth argument, between the TableRegistry and the profile
        // API.
        val remoteClient: AppSettings = scope.dkodein.Instance(TT(AppSettings::class.java), null)
        val api: UserProfileApi = scope.dkodein.Instance(TT(UserProfileApi::class.java), null)
        val profileCalculator: UserParsingHandler = scope.dkodein.Instance(TT(UserParsingHandler::class.java), null)
        // All six arguments are positional and follow the resolution order above. A reordered
        // constructor must be matched here, or arguments of compatible types could land in the
        // wrong slots.
        return GetUserProfileAboutInfoCommand(appContext, dao, db, remoteClient, api, profileCalculator)
    }
}
