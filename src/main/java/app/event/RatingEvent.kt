/*
 * A SyncEventBase holding a Rateable, a PostRatingModel, and the showThankYou flag.
 */
package app.event

import app.events.sync.SyncEventBase
import app.ratings.Rateable
import com.branera.core.retrofit.ratings.RatingsService

class RatingEvent(val ratingsType: Rateable,
                  val postRatingModel: RatingsService.PostRatingModel,
                   val showThankYou: Boolean): SyncEventBase()
