/*
 * Receives the two button taps that BaseReviewLayout forwards from a prompt panel.
 */
package app.review.prompt

interface ReviewActionListener {
    fun onNegativeClicked()

    fun onPositiveClicked()
}
