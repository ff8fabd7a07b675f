/*
 * Builds a RatingsCommandFactory from the parsing manager, logger, table registry, a
 * RatingsService and the RatingsHandler that SettingsStoreProvider constructs around RatingsTable.
 */
package app.di

import app.parsing.ParsingManagerContract
import app.sync.ratings.RatingsHandler
import command.ratings.RatingsCommandFactory
import app.logging.Logger
import app.storage.tables.TableRegistry
import com.branera.core.retrofit.ratings.RatingsService
import org.kodein.di.TT
import org.kodein.di.bindings.NoArgBindingKodein

/**
 * RatingsSummaryProvider resolves the same five types in the same order. Both objects therefore
 * get whatever the container returns for each type, which may be shared instances depending on how
 * those types are bound.
 */
val RatingsPromptProvider: (NoArgBindingKodein<*>) -> RatingsCommandFactory = { scope ->
    val parsingManager = scope.dkodein.Instance(TT(ParsingManagerContract::class.java), null)

    val logger = scope.dkodein.Instance(TT(Logger::class.java), null)

    val tableRegistry = scope.dkodein.Instance(TT(TableRegistry::class.java), null)

    val ratingsService = scope.dkodein.Instance(TT(RatingsService::class.java), null)

    val ratingsHandler = scope.dkodein.Instance(TT(RatingsHandler::class.java), null)

    RatingsCommandFactory(parsingManager, logger, tableRegistry, ratingsService, ratingsHandler)
}
