/*
 * Builds a prompt panel by inflating review_question_layout into itself during construction, then
 * filling the title and two buttons from string resource ids that each subclass supplies. A title
 * id of 0 or less hides the title. If either button id is 0 or less, the whole options row is
 * hidden and no click handlers are attached. Clicks are forwarded to whatever ReviewActionListener
 * is in reviewLayoutClickListener at click time, so the listener can be set or swapped after
 * construction. Colors are applied later through the ReviewLayoutStyler methods.
 */
package app.review.prompt

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.branera.branera.R

abstract class BaseReviewLayout constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : FrameLayout(context, attrs, defStyleAttr), ReviewLayout {
    override var reviewLayoutClickListener: ReviewActionListener? = null
    override val reviewLayoutView: View
        get() = this

    /**
     * This runs inside the superclass constructor chain, before subclass property initializers, so
     * the three text getters must return values that need no subclass state.
     */
    init {
        initViews(context)
    }

    override fun applyBackgroundColor(backgroundColor: Int) {
        this.setBackgroundColor(backgroundColor)
    }

    override fun applyColors(backgroundColor: Int, textColor: Int) {
        applyTextColor(textColor)
        applyBackgroundColor(backgroundColor)
    }

    override fun applyTextColor(textColor: Int) {
        findViewById<TextView>(R.id.review_title_text_view).setTextColor(textColor)
    }

    private fun initViews(context: Context) {
        val inflater = LayoutInflater.from(context)
        inflater.inflate(R.layout.review_question_layout, this, true)

        if (getTitleText() > 0) {
            findViewById<TextView>(R.id.review_title_text_view).setText(getTitleText())
        } else {
            findViewById<TextView>(R.id.review_title_text_view).visibility = View.GONE
        }

        if (getNegativeText() > 0 && getPositiveText() > 0) {
            findViewById<TextView>(R.id.review_negative_button).setText(getNegativeText())
            findViewById<TextView>(R.id.review_positive_button).setText(getPositiveText())

            findViewById<TextView>(R.id.review_negative_button).setOnClickListener { reviewLayoutClickListener?.onNegativeClicked() }
            findViewById<TextView>(R.id.review_positive_button).setOnClickListener { reviewLayoutClickListener?.onPositiveClicked() }
        } else {
            findViewById<LinearLayout>(R.id.review_options_root).visibility = View.GONE
        }
    }

    internal abstract fun getTitleText(): Int

    internal abstract fun getNegativeText(): Int

    internal abstract fun getPositiveText(): Int
}
