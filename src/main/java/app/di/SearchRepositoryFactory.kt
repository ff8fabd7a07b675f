package app.di

import app.command.profile.GetUserProfileAboutInfoCommand
import app.logging.Logger
import app.parsing.ParsingManagerContract
import app.parsing.handler.UserParsingHandler
import app.playback.settings.AppSettings
import app.storage.tables.TableRegistry
import app.user.profile.remote.UserProfileApi
import q.c.a.f_2
import q.c.a.k0.i_2

class SearchRepositoryFactory : (i_2<*>) -> GetUserProfileAboutInfoCommand {
    override fun invoke(scope: i_2<*>): GetUserProfileAboutInfoCommand {
        val appContext: ParsingManagerContract = scope.c().a(f_2(ParsingManagerContract::class.java), null)
        val dao: Logger = scope.c().a(f_2(Logger::class.java), null)
        val db: TableRegistry = scope.c().a(f_2(TableRegistry::class.java), null)
        // remoteClient holds AppSettings; the class literal alone decides what each lookup
        // returns.
        val remoteClient: AppSettings = scope.c().a(f_2(AppSettings::class.java), null)
        val api: UserProfileApi = scope.c().a(f_2(UserProfileApi::class.java), null)
        val profileCalculator: UserParsingHandler = scope.c().a(f_2(UserParsingHandler::class.java), null)
        // Six positional arguments in GetUserProfileAboutInfoCommand's constructor order, with
        // UserProfileApi fifth, after the settings.
        return GetUserProfileAboutInfoCommand(appContext, dao, db, remoteClient, api, profileCalculator)
    }
}
