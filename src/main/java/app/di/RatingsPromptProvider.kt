package app.di

import app.parsing.ParsingManagerContract
import app.sync.ratings.RatingsHandler
import command.ratings.RatingsCommandFactory
import app.logging.Logger
import app.storage.tables.TableRegistry
import com.branera.core.retrofit.ratings.RatingsService
import q.c.a.f_2
import q.c.a.k0.i_2

/**
 * Hands RatingsCommandFactory the same five dependencies as RatingsSummaryProvider, in the same
 * positional order. If that set changes, change both.
 */
val RatingsPromptProvider: (i_2<*>) -> RatingsCommandFactory = { scope ->
    val parsingManager = scope.c().a(f_2(ParsingManagerContract::class.java), null)

    val logger = scope.c().a(f_2(Logger::class.java), null)

    val tableRegistry = scope.c().a(f_2(TableRegistry::class.java), null)

    val ratingsService = scope.c().a(f_2(RatingsService::class.java), null)

    val ratingsHandler = scope.c().a(f_2(RatingsHandler::class.java), null)

    RatingsCommandFactory(parsingManager, logger, tableRegistry, ratingsService, ratingsHandler)
}
