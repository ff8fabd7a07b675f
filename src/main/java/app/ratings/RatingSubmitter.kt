/*
 * Submits a rating for an object under a Rateable, reporting through an optional callback.
 */
package app.ratings

interface RatingSubmitter<T> {
    fun submitRating(obj: T?, rateable: Rateable, callback: RatingCallback<T>?)
}
