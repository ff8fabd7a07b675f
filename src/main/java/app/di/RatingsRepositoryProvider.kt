package app.di

import command.ratings.PostRatingCommand
import app.logging.Logger
import app.storage.tables.TableRegistry
import com.branera.core.retrofit.ratings.RatingsService
import q.c.a.f_2
import q.c.a.k0.i_2

/**
 * PostRatingCommand takes service first, then tableRegistry, then logger, unlike the commands here
 * that start with parsingManager.
 */
val RatingsRepositoryProvider: (i_2<*>) -> PostRatingCommand = { scope ->
    val service = scope.c().a(f_2(RatingsService::class.java), null)

    val tableRegistry = scope.c().a(f_2(TableRegistry::class.java), null)

    val logger = scope.c().a(f_2(Logger::class.java), null)

    PostRatingCommand(service, tableRegistry, logger)
}
