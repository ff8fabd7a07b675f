/*
 * Contract for rated content: builds rating ids and exposes name, category and default message.
 */
package app.ratings

interface Rateable {
    fun buildUid(resId: String): String
    val ratingName: Int
    val category: String
    val defaultMessage: String
}
