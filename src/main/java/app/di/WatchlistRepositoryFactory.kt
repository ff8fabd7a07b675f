package app.di

import command.training.CreateUserTrainingCommand
import app.logging.Logger
import app.parsing.ParsingManagerContract
import app.storage.tables.TableRegistry
import app.sync.trainings.UserTrainingSync
import app.trainings.api.UserTrainingOperations
import q.c.a.f_2
import q.c.a.k0.i_2

class WatchlistRepositoryFactory : (i_2<*>) -> CreateUserTrainingCommand {
    override fun invoke(scope: i_2<*>): CreateUserTrainingCommand {
        val appContext: ParsingManagerContract = scope.c().a(f_2(ParsingManagerContract::class.java), null)
        val dao: Logger = scope.c().a(f_2(Logger::class.java), null)
        val db: TableRegistry = scope.c().a(f_2(TableRegistry::class.java), null)
        // The lookup key is UserTrainingOperations, so whatever is bound under that exact type is
        // what gets passed in.
        val api: UserTrainingOperations = scope.c().a(f_2(UserTrainingOperations::class.java), null)
        val watchlistCalculator: UserTrainingSync = scope.c().a(f_2(UserTrainingSync::class.java), null)
        // Order must match CreateUserTrainingCommand's constructor: parser, logger, tables, API,
        // then the sync.
        return CreateUserTrainingCommand(appContext, dao, db, api, watchlistCalculator)
    }
}
