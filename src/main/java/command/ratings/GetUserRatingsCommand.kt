/*
 * Sync command that builds its request from ratingsService.deleteRating, given the caller's
 * MultiAuthProvider and the command's entity. getParsers maps only the "rows" key, to
 * UserRatingsHandler. The parsing provider, logger and table registry are passed unchanged to the
 * AbstractGetSyncCommand base.
 */
package command.ratings

import app.logging.Logger
import app.parsing.ParsingManagerContract
import app.parsing.handler.ParsingHandler
import app.sync.ratings.UserRatingsHandler
import app.storage.tables.TableRegistry
import app.sync.command.AbstractGetSyncCommand
import com.branera.core.model.auth.MultiAuthProvider
import com.branera.core.retrofit.ratings.RatingsService
import okhttp3.ResponseBody
import retrofit2.Call

class GetUserRatingsCommand(parsingProvider: ParsingManagerContract,
                            logger: Logger,
                            daoCache: TableRegistry,
                            private val ratingsService: RatingsService,
                            private val userRatingsHandler: UserRatingsHandler) : AbstractGetSyncCommand<String>(parsingProvider, logger, daoCache) {

    /**
     * A new map is built on every call, so no caller can change the map that a later run receives.
     */
    override fun getParsers(): Map<String, ParsingHandler>
        = HashMap<String, ParsingHandler>().apply {
            put("rows", userRatingsHandler)
        }

    override val commandName: String
        get() = "GetUserRatingsCommand"

    override fun createCall(authenticationModel: MultiAuthProvider): Call<ResponseBody>? = ratingsService.deleteRating(authenticationModel, entity)

}
