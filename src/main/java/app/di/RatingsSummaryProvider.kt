package app.di

import app.parsing.ParsingManagerContract
import app.sync.ratings.RatingsHandler
import command.ratings.SearchRatingsCommand
import app.logging.Logger
import app.storage.tables.TableRegistry
import com.branera.core.retrofit.ratings.RatingsService
import q.c.a.f_2
import q.c.a.k0.i_2

/**
 * Takes the same dependencies, in the same order, as RatingsPromptProvider. RatingsHandler is the
 * type SettingsStoreProvider builds from a RatingsTable.
 */
val RatingsSummaryProvider: (i_2<*>) -> SearchRatingsCommand = { scope ->
    val parsingManager = scope.c().a(f_2(ParsingManagerContract::class.java), null)

    val logger = scope.c().a(f_2(Logger::class.java), null)

    val tableRegistry = scope.c().a(f_2(TableRegistry::class.java), null)

    val ratingsService = scope.c().a(f_2(RatingsService::class.java), null)

    val ratingsHandler = scope.c().a(f_2(RatingsHandler::class.java), null)

    SearchRatingsCommand(parsingManager, logger, tableRegistry, ratingsService, ratingsHandler)
}
