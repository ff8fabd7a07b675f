/*
 * Sync command whose request comes from ratingsService.deleteRatingWithVersion, given the caller's
 * MultiAuthProvider, the command's entity and the fixed value 100000. getParsers maps only the
 * "rows" key, to RatingsHandler. The parsing provider, logger and table registry go to the
 * AbstractGetSyncCommand base, and RatingsCommandFactory builds instances from its shared
 * dependencies.
 */
package command.ratings

import app.logging.Logger
import app.parsing.ParsingManagerContract
import app.parsing.handler.ParsingHandler
import app.sync.ratings.RatingsHandler
import app.storage.tables.TableRegistry
import app.sync.command.AbstractGetSyncCommand
import com.branera.core.model.auth.MultiAuthProvider
import com.branera.core.retrofit.ratings.RatingsService
import okhttp3.ResponseBody
import retrofit2.Call

class SearchRatingsCommand(parsingProvider: ParsingManagerContract,
                           logger: Logger,
                           daoCache: TableRegistry,
                           private val ratingsService: RatingsService,
                           private val ratingsHandler: RatingsHandler) : AbstractGetSyncCommand<String>(parsingProvider, logger, daoCache) {

    override fun getParsers(): Map<String, ParsingHandler>
        = HashMap<String, ParsingHandler>().apply {
            put("rows", ratingsHandler)
        }

    override val commandName: String
        get() = "SearchRatingsCommand"

    override fun createCall(authenticationModel: MultiAuthProvider): Call<ResponseBody>? = ratingsService.deleteRatingWithVersion(authenticationModel, entity, 100000)

}
