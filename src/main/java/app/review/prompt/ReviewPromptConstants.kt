package app.review.prompt

/**
 * Implementers must also provide the color methods from ReviewLayoutStyler.
 */
interface ReviewPromptConstants : ReviewLayoutStyler {
    companion object {
        const val FEEDBACK_REQUESTED_POSITIVE = 51753
    }
}
