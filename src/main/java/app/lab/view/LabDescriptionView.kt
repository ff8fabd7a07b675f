/*
 * Shows a lab's Markdown description clipped to a few lines and, when the text is cut off, reveals
 * a toggle that animates it between collapsed and full height. accept sets the text, and half a
 * second later checkEllipsis inspects the laid-out text. Only if the last visible line is
 * ellipsized does showMoreButton make the divider and toggle visible and wire the click. Each
 * click picks a target line count from the current maxLines, animates maxHeight from the old
 * height to the newly measured one, and swaps the toggle label.
 */
package app.lab.view

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.annotation.StringRes
import androidx.transition.TransitionManager
import app.playback.host.InflatingLinearLayout
import app.util.AppUtils
import com.branera.branera.R
import com.branera.branera.model.ca.Lab

class LabDescriptionView @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : InflatingLinearLayout<Lab>(context, attrs, defStyleAttr) {

    @LayoutRes override val layoutId: Int = R.layout.content_lab_description

    companion object {
        const val DEFAULT_COLLAPSED_LINE_COUNT = 4
        /**
         * The click handler compares maxLines against this value to decide that the text is
         * currently expanded.
         */
        const val EXPANDED_LINE_COUNT = Int.MAX_VALUE
    }

    @StringRes var title = 0
    /**
     * Line limit restored on collapse; the secondary constructor raises any value below 4 to 4.
     */
    var collapsedLineCount = DEFAULT_COLLAPSED_LINE_COUNT

    /**
     * Looked up on every access, so it is null until a view with this id is in the hierarchy.
     */
    private val description: TextView?
        get() = findViewById(R.id.content_lab_description_description)

    private val showMore: TextView?
        get() = findViewById(R.id.content_lab_description_show_more)

    constructor(
            context: Context, attrs: AttributeSet?, defStyleAttr: Int,
            @StringRes title: Int = 0, collapsedLineCount: Int = DEFAULT_COLLAPSED_LINE_COUNT
    ) : this(context, attrs, defStyleAttr) {
        this.title = title
        this.collapsedLineCount = maxOf(collapsedLineCount, 4)
    }

    /**
     * Does nothing until the TextView has a Layout with at least one line. An ellipsis count above
     * zero on the last line means the text was cut there.
     */
    fun checkEllipsis() {
        description?.apply {
            layout?.apply {
                if (lineCount > 0) {
                    val lastLineIndex = lineCount - 1
                    if (getEllipsisCount(lastLineIndex) > 0) {
                        // We are cut off at collapsed state so show button to expand
                        showMoreButton()
                    }
                }
            }
        }
    }

    private fun showMoreButton() {
        findViewById<View>(R.id.content_lab_description_show_more_divider)?.visibility = View.VISIBLE
        findViewById<TextView>(R.id.content_lab_description_show_more)?.visibility = View.VISIBLE
        findViewById<TextView>(R.id.content_lab_description_show_more)?.setOnClickListener {
            description?.apply {
                // For example, collapsed at 4 lines, maxLines differs from EXPANDED_LINE_COUNT, so
                // the text expands and the label becomes show less. Once that animation ends,
                // maxLines is Int.MAX_VALUE, so the next click collapses back to
                // collapsedLineCount.
                if (maxLines == EXPANDED_LINE_COUNT) {
                    animateLines(this, collapsedLineCount, 250)
                    showMore?.setText(R.string.content_click_to_show_more)
                } else {
                    animateLines(this, EXPANDED_LINE_COUNT, 250)
                    showMore?.setText(R.string.content_click_to_show_less)
                }
            }
            // Animates the rest of this layout, such as the toggle, as the description height
            // changes.
            TransitionManager.beginDelayedTransition(this)
        }
    }

    override fun accept(entity: Lab?) {
        description?.apply {
            text = AppUtils.convertMarkdownToSpannable(entity?.description)
        }

        // The delay lets the new text be measured and laid out before checkEllipsis reads its
        // Layout.
        postDelayed({ checkEllipsis() }, 500)
    }

    /**
     * Measures the height the text needs at desiredLines, with the current width and unbounded
     * height, then animates maxHeight from the current measured height to that value.
     */
    private fun animateLines(textView: TextView, desiredLines: Int, duration: Int) {
        val startHeight = textView.measuredHeight
        // Set before measuring so that the measured height is the target height.
        textView.maxLines = desiredLines
        textView.measure(
                View.MeasureSpec.makeMeasureSpec(textView.width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        )
        val animator =
                ObjectAnimator.ofInt(textView, "maxHeight", startHeight, textView.measuredHeight)
        animator.addListener(DescriptionAnimatorListener(textView, textView.measuredHeight, desiredLines))
        animator.setDuration(duration.toLong())
                .start()
    }

    private class DescriptionAnimatorListener(
            private val textView: TextView,
            private val endHeight: Int, private val maxLines: Int
    ) : AnimatorListenerAdapter() {
        override fun onAnimationEnd(animation: Animator) {
            // Applies the line limit only if maxHeight reached this animation's target, so an
            // animation overtaken by a newer one does not overwrite the newer state. The click
            // handler reads maxLines, not maxHeight.
            if (textView.maxHeight == endHeight) {
                textView.maxLines = maxLines
            }
        }
    }
}
