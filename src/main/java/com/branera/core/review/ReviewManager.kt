/*
 * A FrameLayout that runs a review prompt flow. showPrompt shows a question layout when the view
 * is empty and the policy allows it. A positive answer leads to a market prompt and a negative one
 * to a feedback prompt; each of those either opens an external screen through launchIntent or
 * shows a thanks layout that hides itself. configure must be called first, because with no layout
 * controller every layout comes back null and nothing is shown. Stored colors are applied to each
 * layout passed to showLayout, so a color change made before a layout appears still takes effect.
 */
package com.branera.core.review

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.Toast
import com.branera.core.feedback2.Feedback2Activity
import app.review.prompt.ReviewActionListener
import app.review.prompt.ReviewLayout
import app.review.prompt.ReviewLayoutController
import app.review.prompt.ReviewPolicy
import app.review.prompt.ReviewPromptConstants
import app.util.SnackbarHelper

class ReviewManager @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr), ReviewPromptConstants {

    /**
     * The last colors set are kept here so that later layouts get them too, not only the layout
     * that is visible when a color is applied.
     */
    private var primaryColor = Color.BLACK
    private var textColor = Color.WHITE
    /**
     * This stays null until configure runs, and while it is null shouldShowReview returns false.
     */
    internal var rulesManager: ReviewPolicy? = null
    internal var reviewLayoutProvider: ReviewLayoutController? = null
    /**
     * Only showPrompt sets this; launchIntent uses it to start the target for a result.
     */
    private var activity: Activity? = null
    /**
     * showLayout sets this and resetLayout clears it, so the color setters reach only the layout
     * currently on screen.
     */
    internal var currentLayout: ReviewLayout? = null
        private set

    /**
     * At construction the view fills the parent's width and wraps its height.
     */
    init {
        this.applyLayoutParams()
    }

    override fun applyBackgroundColor(backgroundColor: Int) {
        primaryColor = backgroundColor
        currentLayout?.applyBackgroundColor(backgroundColor)
    }

    override fun applyColors(backgroundColor: Int, textColor: Int) {
        this.applyBackgroundColor(backgroundColor)
        this.applyTextColor(textColor)
    }

    override fun applyTextColor(color: Int) {
        textColor = color
        currentLayout?.applyTextColor(color)
    }

    /**
     * Comparing with true turns a missing policy into false instead of null.
     */
    fun shouldShowReview(): Boolean {
        return rulesManager?.shouldAskForReview() == true
    }

    /**
     * Clearing the children brings childCount back to zero, which showPrompt needs before it will
     * show a prompt again.
     */
    fun hideReview() {
        this.removeAllViews()
        this.resetLayout()
        visibility = View.GONE
    }

    fun applyLayoutParams() {
        this.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    fun configure(rulesManager: ReviewPolicy, reviewLayoutProvider: ReviewLayoutController) {
        this.rulesManager = rulesManager
        this.reviewLayoutProvider = reviewLayoutProvider
    }

    fun openFeedback() {
        val intent = Feedback2Activity.newInstance(context)
        launchIntent(intent)
    }

    /**
     * The prompt is hidden and marked as asked before the start is attempted, so the ask is
     * recorded even when no activity handles the intent and the toast is shown.
     */
    fun launchIntent(intent: Intent) {
        hideReview()
        rulesManager?.markAsked()
        try {
            // Prefer the hosting activity so the result comes back; without any context only the thanks layout is shown
            activity?.startActivityForResult(intent, 51753) ?: context?.startActivity(intent) ?: showThanksLayout()
        } catch (e: ActivityNotFoundException) {
            Toast.makeText(context, "Error starting feedback", Toast.LENGTH_LONG).show()
        }
    }

    fun openMarketPage() {
        // The market URI is built from this app's package name; a device with no handler for it
        // ends in the ActivityNotFoundException branch of launchIntent.
        val urlString = "market://details?id=" + context.packageName
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(urlString))
        launchIntent(intent)
    }

    override fun resetLayout() {
        reviewLayoutProvider?.reset()
        currentLayout = null
    }

    /**
     * On this prompt the positive button opens the feedback screen and the negative button shows
     * the thanks layout.
     */
    fun showFeedbackPrompt() {
        val layout= reviewLayoutProvider?.getOrCreateNegativeLayout(context, object : ReviewActionListener{
            override fun onNegativeClicked() {
                showThanksLayout()
            }

            override fun onPositiveClicked() {
                openFeedback()
            }
        })
        showLayout(layout)
    }

    fun showMarketPrompt() {
        val layout = reviewLayoutProvider?.getOrCreatePositiveLayout(context, object : ReviewActionListener{
            override fun onNegativeClicked() {
                showThanksLayout()
            }

            override fun onPositiveClicked() {
                openMarketPage()
            }


        })
        showLayout(layout)
    }

    /**
     * The childCount check keeps a second question from being stacked on a prompt that is already
     * showing.
     */
    override fun showPrompt(activity: Activity) {
        if(childCount == 0 && shouldShowReview()) {
            this.activity = activity
            val layout = reviewLayoutProvider?.getOrCreateQuestionLayout(context, object : ReviewActionListener{
                override fun onNegativeClicked() {
                    showFeedbackPrompt()
                }

                override fun onPositiveClicked() {
                    showMarketPrompt()
                }


            })
            showLayout(layout)
        }
    }

    /**
     * The hide is posted on this view with a 3000 ms delay, so the thanks layout stays up for
     * about three seconds.
     */
    fun showThanksLayout() {
        val layout = reviewLayoutProvider?.getOrCreateThanksLayout(context)
        showLayout(layout)
        postDelayed({ hideReview() }, 3000L)
    }

    /**
     * A null layout is ignored. Otherwise the stored colors are applied, the layout's
     * reviewLayoutView is added, this view is made visible and the layout is recorded as
     * currentLayout.
     */
    fun showLayout(layout: ReviewLayout?) {
        layout?.run {
            removeAllViews()
            applyColors(primaryColor, textColor)
            addView(reviewLayoutView)
            SnackbarHelper.setVisibilityIfNeeded(this@ReviewManager, View.VISIBLE)
            currentLayout = this
        }
    }


}
