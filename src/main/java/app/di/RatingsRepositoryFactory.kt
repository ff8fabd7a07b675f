package app.di

import app.logging.Logger
import app.parsing.ParsingManagerContract
import app.storage.tables.TableRegistry
import app.sync.ratings.UserRatingsHandler
import command.ratings.GetUserRatingsCommand
import com.branera.core.retrofit.ratings.RatingsService
import q.c.a.f_2
import q.c.a.k0.i_2

class RatingsRepositoryFactory : (i_2<*>) -> GetUserRatingsCommand {
    override fun invoke(scope: i_2<*>): GetUserRatingsCommand {
        // Lookups are keyed by the class literal; the variable names here do not describe the
        // fetched types.
        val appContext: ParsingManagerContract = scope.c().a(f_2(ParsingManagerContract::class.java), null)
        val dao: Logger = scope.c().a(f_2(Logger::class.java), null)
        val db: TableRegistry = scope.c().a(f_2(TableRegistry::class.java), null)
        val api: RatingsService = scope.c().a(f_2(RatingsService::class.java), null)
        val ratingCalculator: UserRatingsHandler = scope.c().a(f_2(UserRatingsHandler::class.java), null)
        // Positional arguments: the order must match GetUserRatingsCommand's constructor.
        return GetUserRatingsCommand(appContext, dao, db, api, ratingCalculator)
    }
}
