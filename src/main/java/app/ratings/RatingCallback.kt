/*
 * Receives rating and status changes for a rated object, which may be null.
 */
package app.ratings

import com.branera.core.model.ratings.RatingStatus

interface RatingCallback<T> {
    fun onRatingChanged(obj: T?, newRating: Int)

    fun onStatusChanged(obj: T?, newStatus: RatingStatus)
}
