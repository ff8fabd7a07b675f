/*
 * Hands out the four prompt panels, reusing one instance of each until reset. Every getter except
 * the thanks one also rebinds the given click listener.
 */
package app.review.prompt

import android.content.Context

interface ReviewLayoutController {
    fun getOrCreateQuestionLayout(context: Context, clickListener: ReviewActionListener): ReviewLayout

    fun reset()

    fun getOrCreateThanksLayout(context: Context): ReviewLayout

    fun getOrCreateNegativeLayout(context: Context, clickListener: ReviewActionListener): ReviewLayout

    fun getOrCreatePositiveLayout(context: Context, clickListener: ReviewActionListener): ReviewLayout
}
