/*
 * Creates a fresh panel for each prompt stage; the caller decides whether to keep it.
 */
package app.review.prompt

import android.content.Context

interface ReviewLayoutFactory {
    fun createThanksLayout(context: Context): ReviewLayout

    fun createPositiveLayout(context: Context): ReviewLayout

    fun createQuestionLayout(context: Context): ReviewLayout

    fun createNegativeLayout(context: Context): ReviewLayout
}
