/*
 * Builds a PostRatingCommand from a RatingsService, the table registry and the logger.
 */
package app.di

import command.ratings.PostRatingCommand
import app.logging.Logger
import app.storage.tables.TableRegistry
import com.branera.core.retrofit.ratings.RatingsService
import org.kodein.di.TT
import org.kodein.di.bindings.NoArgBindingKodein

/**
 * Its constructor order differs from the other command providers: the service comes first, then
 * the table registry, then the logger, with no parsing manager or ratings handler.
 */
val RatingsRepositoryProvider: (NoArgBindingKodein<*>) -> PostRatingCommand = { scope ->
    val service = scope.dkodein.Instance(TT(RatingsService::class.java), null)

    val tableRegistry = scope.dkodein.Instance(TT(TableRegistry::class.java), null)

    val logger = scope.dkodein.Instance(TT(Logger::class.java), null)

    PostRatingCommand(service, tableRegistry, logger)
}
