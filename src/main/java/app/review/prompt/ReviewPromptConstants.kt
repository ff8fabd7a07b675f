package app.review.prompt

import android.app.Activity

/**
 * Implementers must also provide the color methods from ReviewLayoutStyler.
 */
interface ReviewPromptConstants : ReviewLayoutStyler {
    /** Starts the review prompt over the given activity, unless one is showing already. */
    fun showPrompt(activity: Activity)

    /** Drops the prompt's layouts, so the next prompt starts from the question again. */
    fun resetLayout()

    companion object {
        const val FEEDBACK_REQUESTED_POSITIVE = 51753
    }
}
