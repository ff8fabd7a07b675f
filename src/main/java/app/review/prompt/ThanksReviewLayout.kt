/*
 * Shows only the thanks title. Both label ids are 0, so BaseReviewLayout hides the options row and
 * attaches no click handlers, and any listener set on this panel is never called.
 */
package app.review.prompt

import android.content.Context
import android.util.AttributeSet
import com.branera.branera.R

class ThanksReviewLayout : BaseReviewLayout {
    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    override fun getTitleText(): Int = R.string.review_prompt_thanks_title

    override fun getNegativeText(): Int = 0

    override fun getPositiveText(): Int = 0
}
