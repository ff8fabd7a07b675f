/*
 * Caches one panel per stage. Each panel is created through the injected ReviewLayoutFactory on
 * first request and returned again on later requests until reset clears all four fields. Every
 * getter that takes a listener stores it on the panel on each call, whether the panel is new or
 * reused, so the latest caller receives the clicks. A reused panel keeps the Context it was built
 * with, and the Context passed on later calls is ignored.
 */
package app.review.prompt

import android.content.Context

class ReviewLayoutManager(private val layoutBuilder: ReviewLayoutFactory) : ReviewLayoutController {
    private var positiveLayout: ReviewLayout? = null
    private var negativeLayout: ReviewLayout? = null
    private var thanksLayout: ReviewLayout? = null
    private var questionLayout: ReviewLayout? = null

    override fun getOrCreateQuestionLayout(context: Context, clickListener: ReviewActionListener): ReviewLayout {
        val currentLayout = this.questionLayout
        if (currentLayout != null) {
            currentLayout.reviewLayoutClickListener = clickListener
            return currentLayout
        }

        return createQuestionLayout(context, clickListener)
    }

    /**
     * Dropping these references makes the next request for each stage build a new panel. Panels
     * already handed out are left as they are and keep their listeners.
     */
    override fun reset() {
        questionLayout = null
        positiveLayout = null
        negativeLayout = null
        thanksLayout = null
    }

    /**
     * Unlike the other getters, this one attaches no listener, either when it creates the panel or
     * when it reuses one.
     */
    override fun getOrCreateThanksLayout(context: Context): ReviewLayout = thanksLayout ?: createThanksLayout(context)

    override fun getOrCreateNegativeLayout(context: Context, clickListener: ReviewActionListener): ReviewLayout {
        val currentLayout = this.negativeLayout
        if (currentLayout != null) {
            currentLayout.reviewLayoutClickListener = clickListener
            return currentLayout
        }

        return createNegativeLayout(context, clickListener)
    }

    override fun getOrCreatePositiveLayout(context: Context, clickListener: ReviewActionListener): ReviewLayout {
        val currentLayout = this.positiveLayout
        if (currentLayout != null) {
            currentLayout.reviewLayoutClickListener = clickListener
            return currentLayout
        }

        return createPositiveLayout(context, clickListener)
    }

    /**
     * The new panel is stored so the next getOrCreateNegativeLayout call returns it instead of
     * building another.
     */
    private fun createNegativeLayout(context: Context, clickListener: ReviewActionListener): ReviewLayout {
        val layout = layoutBuilder.createNegativeLayout(context)
        layout.reviewLayoutClickListener = clickListener
        this.negativeLayout = layout
        return layout
    }

    private fun createPositiveLayout(context: Context, clickListener: ReviewActionListener): ReviewLayout {
        val layoutView = layoutBuilder.createPositiveLayout(context)
        layoutView.reviewLayoutClickListener = clickListener
        this.positiveLayout = layoutView
        return layoutView
    }

    private fun createQuestionLayout(context: Context, clickListener: ReviewActionListener): ReviewLayout {
        val layout = layoutBuilder.createQuestionLayout(context)
        layout.reviewLayoutClickListener = clickListener
        this.questionLayout = layout
        return layout
    }

    private fun createThanksLayout(context: Context): ReviewLayout {
        val layoutView = layoutBuilder.createThanksLayout(context)
        this.thanksLayout = layoutView
        return layoutView
    }
}
