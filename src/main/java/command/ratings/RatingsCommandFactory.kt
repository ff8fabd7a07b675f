/*
 * Holds shared dependencies so that each createCommand call builds a new SearchRatingsCommand with
 * the same parser provider, logger, table registry, service and RatingsHandler.
 */
package command.ratings

import app.logging.Logger
import app.parsing.ParsingManagerContract
import app.sync.ratings.RatingsHandler
import app.storage.tables.TableRegistry
import com.branera.core.retrofit.ratings.RatingsService

class RatingsCommandFactory(private val parsingProvider: ParsingManagerContract,
                       private val logger: Logger,
                       private val daoCache: TableRegistry,
                       private val ratingsService: RatingsService,
                       private val ratingsHandler: RatingsHandler) {

    fun createCommand(): SearchRatingsCommand = SearchRatingsCommand(parsingProvider, logger, daoCache, ratingsService, ratingsHandler)

}
