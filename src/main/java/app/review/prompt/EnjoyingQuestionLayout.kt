/*
 * Gives BaseReviewLayout the opening question's title and two button labels. Both label ids are
 * nonzero, so the options row stays visible and clicks reach the listener; the three constructors
 * allow creation from code or XML.
 */
package app.review.prompt

import android.content.Context
import android.util.AttributeSet
import com.branera.branera.R

class EnjoyingQuestionLayout : BaseReviewLayout {
    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    override fun getTitleText(): Int = R.string.review_prompt_enjoying_question

    override fun getNegativeText(): Int = R.string.review_prompt_enjoying_question_negative

    override fun getPositiveText(): Int = R.string.review_prompt_enjoying_question_positive
}
