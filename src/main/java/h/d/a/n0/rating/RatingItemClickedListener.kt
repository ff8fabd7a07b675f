package h.d.a.n0.rating

import app.ratings.Rateable

/**
 * Receives the Rateable item when a list's rating row is clicked.
 */
interface RatingItemClickedListener {

    fun onRatingItemClicked(item: Rateable)
}
