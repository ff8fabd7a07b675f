/*
 * Search event for a thread and prefix, plus an optional integer rating callback.
 */
package app.events.rating

import app.ratings.RatingCallback
import app.event.SearchEvent

class RatingEvent(threadId: Int, searchPrefix: String, val ratingsCallback: RatingCallback<Int>?) : SearchEvent(threadId, searchPrefix)
