/*
 * Gives BaseReviewLayout the title and two button labels shown after a positive answer. Both label
 * ids are nonzero, so both buttons stay visible and are wired to the listener.
 */
package app.review.prompt

import android.content.Context
import android.util.AttributeSet
import com.branera.branera.R

class PositiveReviewLayout : BaseReviewLayout {
    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    override fun getTitleText(): Int = R.string.review_prompt_positive_title

    override fun getNegativeText(): Int = R.string.review_prompt_positive_negative_button

    override fun getPositiveText(): Int = R.string.review_prompt_positive_positive_button
}
