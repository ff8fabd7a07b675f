/*
 * Builds a CreateUserTrainingCommand from five untagged bindings: ParsingManagerContract, Logger,
 * TableRegistry, UserTrainingOperations and UserTrainingSync.
 */
package app.di

import command.training.CreateUserTrainingCommand
import app.logging.Logger
import app.parsing.ParsingManagerContract
import app.storage.tables.TableRegistry
import app.sync.trainings.UserTrainingSync
import app.trainings.api.UserTrainingOperations
import org.kodein.di.TT
import org.kodein.di.bindings.NoArgBindingKodein

class WatchlistRepositoryFactory : (NoArgBindingKodein<*>) -> CreateUserTrainingCommand {
    override fun invoke(scope: NoArgBindingKodein<*>): CreateUserTrainingCommand {
        val appContext: ParsingManagerContract = scope.dkodein.Instance(TT(ParsingManagerContract::class.java), null)
        val dao: Logger = scope.dkodein.Instance(TT(Logger::class.java), null)
        val db: TableRegistry = scope.dkodein.Instance(TT(TableRegistry::class.java), null)
        // This lookup asks for the UserTrainingOperations type, not UserTrainingService, so a
        // binding for that exact type must exist.
        val api: UserTrainingOperations = scope.dkodein.Instance(TT(UserTrainingOperations::class.java), null)
        // UserTrainingSync is the type ReviewSourceFactory builds, so resolving it can in turn
        // resolve ObjectMapper, UserTrainingRepository and AppSettings.
        val watchlistCalculator: UserTrainingSync = scope.dkodein.Instance(TT(UserTrainingSync::class.java), null)
        // Arguments are positional and follow the lookup order above.
        return CreateUserTrainingCommand(appContext, dao, db, api, watchlistCalculator)
    }
}
