/*
 * Maps each stage to its concrete panel using only the Context, so the one-argument constructors
 * run and no XML attributes apply. Each call builds a new view.
 */
package app.review.prompt

import android.content.Context

class ReviewLayoutFactoryImpl : ReviewLayoutFactory {
    override fun createThanksLayout(context: Context): ReviewLayout = ThanksReviewLayout(context)

    override fun createPositiveLayout(context: Context): ReviewLayout = PositiveReviewLayout(context)

    override fun createQuestionLayout(context: Context): ReviewLayout = EnjoyingQuestionLayout(context)

    override fun createNegativeLayout(context: Context): ReviewLayout = NegativeReviewLayout(context)
}
