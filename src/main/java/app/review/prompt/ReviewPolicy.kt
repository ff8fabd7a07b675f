/*
 * Decides whether a review prompt may appear, and records that one was shown.
 */
package app.review.prompt

interface ReviewPolicy {
    fun shouldAskForReview(): Boolean

    fun markAsked()
}
