/*
 * Builds a GetUserRatingsCommand from five untagged bindings: ParsingManagerContract, Logger,
 * TableRegistry, RatingsService and UserRatingsHandler.
 */
package app.di

import app.logging.Logger
import app.parsing.ParsingManagerContract
import app.storage.tables.TableRegistry
import app.sync.ratings.UserRatingsHandler
import command.ratings.GetUserRatingsCommand
import com.branera.core.retrofit.ratings.RatingsService
import org.kodein.di.TT
import org.kodein.di.bindings.NoArgBindingKodein

class RatingsRepositoryFactory : (NoArgBindingKodein<*>) -> GetUserRatingsCommand {
    override fun invoke(scope: NoArgBindingKodein<*>): GetUserRatingsCommand {
        val appContext: ParsingManagerContract = scope.dkodein.Instance(TT(ParsingManagerContract::class.java), null)
        val dao: Logger = scope.dkodein.Instance(TT(Logger::class.java), null)
        val db: TableRegistry = scope.dkodein.Instance(TT(TableRegistry::class.java), null)
        val api: RatingsService = scope.dkodein.Instance(TT(RatingsService::class.java), null)
        // UserRatingsHandler is the type ReviewMapperFactory builds from a UserRatingTable, so
        // resolving it here can trigger that factory.
        val ratingCalculator: UserRatingsHandler = scope.dkodein.Instance(TT(UserRatingsHandler::class.java), null)
        // The five arguments are positional and follow the lookup order above. A constructor
        // change needs a matching change here.
        return GetUserRatingsCommand(appContext, dao, db, api, ratingCalculator)
    }
}
