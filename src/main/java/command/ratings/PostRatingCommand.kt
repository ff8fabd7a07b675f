/*
 * Sends a rating through RatingsService.postRating and then stores the reply in local tables. It
 * can be built directly with a service, or rebuilt from a QueuedCommand. In that case the base
 * class is given the ObjectMapper, the PostRatingModel class and the queued command, and the
 * service comes from the application's Kodein injector. When a response arrives,
 * updateResponseObject always writes the user's rating to UserRatingTable. It also writes a
 * CoreScore to RatingsTable, but only when the rated item's category and id are both known.
 */
package command.ratings

import app.logging.Logger
import app.storage.tables.RatingsTable
import app.storage.tables.TableRegistry
import app.storage.tables.UserRatingTable
import app.sync.command.AbstractSendSyncCommand
import com.fasterxml.jackson.databind.ObjectMapper
import com.branera.core.CoreApplication
import com.branera.core.model.QueuedCommand
import com.branera.core.model.auth.MultiAuthProvider
import com.branera.core.model.ratings.CoreRatings
import com.branera.core.model.ratings.CoreScore
import com.branera.core.model.ratings.UserRating
import com.branera.core.retrofit.ratings.RatingsService
import org.kodein.di.TT
import org.kodein.di.direct
import retrofit2.Call

class PostRatingCommand: AbstractSendSyncCommand<RatingsService.PostRatingModel, RatingsService, RatingsService.PostRatingResponse> {

    override val commandName: String = "PostRatingCommand"

    /**
     * Used when a service is already available. The queue-restoring constructor below needs
     * CoreApplication.instance to be set, otherwise its !! throws.
     */
    constructor(service: RatingsService, daoCache: TableRegistry, logger: Logger): super(service, daoCache, logger)

    // Restores a queued command; the service is resolved from the application's injector
    constructor(objectMapper: ObjectMapper, queuedCommand: QueuedCommand, daoCache: TableRegistry, logger: Logger): super(logger, objectMapper, RatingsService.PostRatingModel::class.java, queuedCommand,
            CoreApplication.instance!!.kodein.direct.dkodein.Instance(TT<RatingsService>(RatingsService::class.java), null),
            daoCache)

    override fun doSend(authenticationModel: MultiAuthProvider, model: RatingsService.PostRatingModel?): Call<RatingsService.PostRatingResponse> =
            service.postRating(authenticationModel, model)

    /**
     * Does nothing when response is null. isQueued is not read here, so a queued send and a direct
     * send store the same rows.
     */
    override fun updateResponseObject(response: RatingsService.PostRatingResponse?, isQueued: Boolean) {
        response?.let {
            // Both casts assume the registry returns these concrete table classes; any other type
            // fails with ClassCastException.
            val ratingsDao = daoCache.getResolver(CoreRatings::class.java) as RatingsTable
            val userRatingDao = daoCache.getResolver(UserRating::class.java) as UserRatingTable
            val score = it.score ?: 0
            // A missing score counts as 0, and exactly one of the three arguments is 1: score 3
            // gives (0, 1, 0), -2 gives (0, 0, 1), and 0 or null gives (1, 0, 0).
            val coreScore = CoreScore(if(score == 0) 1 else 0, if(score> 0) 1 else 0, if(score < 0) 1 else 0)
            // A null entity or a null field becomes an empty string, which the blank check below
            // treats as unknown.
            val resourceType =  entity?.postRatingDTO?.category ?: ""
            val resourceId =  entity?.modelUid ?: ""
            // Written before the check, so the user's own rating is kept even when the item is
            // unknown.
            userRatingDao.insertOrUpdate(it.toUserRating())
            // The rated item's score is only stored when the item is known
            if(resourceType.isNotBlank() && resourceId.isNotBlank()) {
                ratingsDao.insertOrUpdate(CoreRatings(false, category = resourceType, score = coreScore, entityId = resourceId))
            }
        }
    }
}
