/*
 * Builds a SearchRatingsCommand from the same five dependencies, in the same order, that
 * RatingsPromptProvider hands RatingsCommandFactory. These include the RatingsHandler built by
 * SettingsStoreProvider.
 */
package app.di

import app.parsing.ParsingManagerContract
import app.sync.ratings.RatingsHandler
import command.ratings.SearchRatingsCommand
import app.logging.Logger
import app.storage.tables.TableRegistry
import com.branera.core.retrofit.ratings.RatingsService
import org.kodein.di.TT
import org.kodein.di.bindings.NoArgBindingKodein

/**
 * The lookups happen in source order, and any lookup that throws stops the lambda before the
 * command is constructed.
 */
val RatingsSummaryProvider: (NoArgBindingKodein<*>) -> SearchRatingsCommand = { scope ->
    val parsingManager = scope.dkodein.Instance(TT(ParsingManagerContract::class.java), null)

    val logger = scope.dkodein.Instance(TT(Logger::class.java), null)

    val tableRegistry = scope.dkodein.Instance(TT(TableRegistry::class.java), null)

    val ratingsService = scope.dkodein.Instance(TT(RatingsService::class.java), null)

    val ratingsHandler = scope.dkodein.Instance(TT(RatingsHandler::class.java), null)

    SearchRatingsCommand(parsingManager, logger, tableRegistry, ratingsService, ratingsHandler)
}
