/*
 * Shows one lab task as a tappable title with a Markdown explanation that opens and closes below
 * it. A tap on the title, when the explanation is not blank, animates the explanation's maxHeight
 * from its current height to the target height. It then notifies parentView so the enclosing list
 * can animate its own layout. Collapsed and expanded are told apart by whether maxLines is zero.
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
import app.playback.host.InflatingLinearLayout
import app.util.AppUtils
import com.branera.branera.R
import com.branera.branera.model.ca.LabTask

class LabObjectivesView @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : InflatingLinearLayout<LabTask>(context, attrs, defStyleAttr) {

    interface ParentViewCallback {
        fun onContentChanged()
    }

    @LayoutRes override val layoutId: Int = R.layout.content_lab_learning_objectives
    /**
     * Set by the owning list; when null, toggling notifies no one.
     */
    var parentView: ParentViewCallback? = null

    private val titleBox: TextView?
        get() = findViewById(R.id.content_lab_learning_objectives_title)

    private val description: TextView?
        get() = findViewById(R.id.content_lab_learning_objectives_description)

    init {
        // Runs before titleBox is looked up; the listener wiring below depends on that lookup.
        inflateLayout()
        titleBox?.apply {
            setOnClickListener {
                // An empty or whitespace-only explanation has nothing to reveal, so taps do
                // nothing.
                if (description?.text.isNullOrBlank()) {
                    return@setOnClickListener
                }
                toggleLines(description)
            }
        }
    }

    override fun accept(entity: LabTask?) {
        titleBox?.apply {
            // A null task or title shows an empty title.
            text = entity?.title.orEmpty()
        }
        description?.text = AppUtils.convertMarkdownToSpannable(entity?.explanation)
    }

    /**
     * Measures the height the text needs at desiredLines for the current width, then animates
     * maxHeight toward it.
     */
    private fun animateLines(textView: TextView, desiredLines: Int, duration: Int) {
        val startHeight = textView.measuredHeight
        textView.maxLines = desiredLines
        textView.measure(
                View.MeasureSpec.makeMeasureSpec(textView.width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        )
        val animator = ObjectAnimator.ofInt(textView, "maxHeight", startHeight, textView.measuredHeight)
        animator.addListener(ObjectivesAnimatorListener(textView, textView.measuredHeight, desiredLines))
        animator.setDuration(duration.toLong()).start()
    }

    private class ObjectivesAnimatorListener(
            private val textView: TextView,
            private val endHeight: Int, private val maxLines: Int
    ) : AnimatorListenerAdapter() {
        override fun onAnimationEnd(animation: Animator) {
            // Reapplies the line limit only if this animation reached its target, because the next
            // toggle reads maxLines.
            if (textView.maxHeight == endHeight) {
                textView.maxLines = maxLines
            }
        }
    }

    private fun toggleLines(view: TextView?) {
        view?.apply {
            val desiredLines: Int
            // For example, at 0 lines a tap targets Int.MAX_VALUE. After that animation ends
            // maxLines is Int.MAX_VALUE, so the next tap targets 0 again.
            if (maxLines == 0) { //maxLines is either 0 or dynamically set
                desiredLines = Int.MAX_VALUE //maximum visible lines
            } else {
                desiredLines = 0 //collapsed mode
            }

            animateLines(this, desiredLines, 250)
            // Called right after the animation starts, so the parent's delayed transition covers
            // the height change.
            parentView?.onContentChanged()
        }
    }
}
