/*
 * Renders one answer choice in the exam results: the HTML choice text, a lettered circle, and,
 * depending on whether the choice was correct and whether the user picked it, a tinted check or
 * cross, a colored circle and an explanation panel. bindChoice sets the text and letter, then
 * picks an icon and color and hands them to applyResultState, which does all the styling.
 * GradedQuestionView calls inflateLayout on each instance before binding it.
 */
package app.exam.ui.results

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import app.resources.ids.ViewIdConstants
import app.playback.host.InflatingLinearLayout
import app.util.AppUtils
import com.branera.core.widget.CircularProgressBar
import com.branera.branera.R
import com.branera.branera.model.ca.exam.ExamQuestionChoice

class ExamChoiceView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : InflatingLinearLayout<ExamQuestionChoice>(context, attrs, defStyleAttr) {

    override val layoutId: Int
        get() = R.layout.content_exam_results_question_choice
    val rightColor = Color.parseColor("")
    val wrongColor = Color.parseColor("")
    val rightBackground = Color.parseColor("")
    val wrongBackground = Color.parseColor("")
    val correctUnselectedBackground = Color.parseColor("")

    /**
     * The third argument actually receives whether the user selected this choice. Selected rows
     * therefore get the color tint, a colored circle and black text, while unselected correct rows
     * get a black icon and the explanation.
     */
    fun applyResultState(iconRes: Int, color: Int, userSelectionIsCorrect: Boolean, explanation: String?) {
        // A non-positive icon id skips the icon entirely, though the explanation and circle steps
        // still run.
        if (iconRes > 0) {
            findViewById<AppCompatImageView>(ViewIdConstants.content_exam_results_question_choice_right_wrong)?.let {
                it.setImageResource(iconRes)
                it.visibility = View.VISIBLE
                if (userSelectionIsCorrect) {
                    it.setColorFilter(color)
                } else {
                    it.setColorFilter(Color.BLACK)
                }
            }
        }

        //add the explanation
        if (!userSelectionIsCorrect) {
            findViewById<LinearLayout>(ViewIdConstants.content_exam_results_explanation_root)?.visibility = View.VISIBLE
            // A null explanation still reveals the panel, just without setting its text.
            explanation?.let {
                findViewById<TextView>(ViewIdConstants.content_exam_results_explanation_text)?.let { textView ->
                    textView.text = AppUtils.convertHtmlToSpannable(it).trimEnd(*charArrayOf())
                }
            }
        }

        //set the color
        findViewById<CircularProgressBar>(ViewIdConstants.content_exam_results_question_choice_number)?.let {
            if (userSelectionIsCorrect) {
                it.setInnerBackgroundColor(color)
                it.setFinishedStrokeColor(color)
                it.setTextColor(Color.WHITE)

                findViewById<TextView>(ViewIdConstants.content_exam_results_question_choice_text)?.setTextColor(Color.BLACK)
            }
        }

    }

    override fun accept(item: ExamQuestionChoice?) {
        findViewById<TextView>(ViewIdConstants.content_exam_results_question_choice_text)?.let {
            it.text = AppUtils.convertHtmlToSpannable(item?.text, "<error loading>").trimEnd(*charArrayOf())
        }
    }

    /**
     * Outcome table: correct and selected gives a check in rightColor; correct but not selected
     * gives a black check plus the explanation; wrong and selected gives a cross and circle in
     * wrongColor; wrong and not selected keeps the plain row.
     */
    fun bindChoice(choice: ExamQuestionChoice?, isCorrect: Boolean, userSelectedThis: Boolean, index: Int) {
        accept(choice)
        //apply the circle # based on values.
        findViewById<CircularProgressBar>(ViewIdConstants.content_exam_results_question_choice_number)?.setText(AppUtils.indexToLetters(index))
        var imageResource: Int
        var imageColor: Int

        if (isCorrect) {
            if (userSelectedThis) {
                imageResource = R.drawable.ic_check
                imageColor = rightColor

                applyResultState(imageResource, imageColor, userSelectedThis, choice?.explanation)
            } else {
                imageResource = R.drawable.ic_check
                imageColor = wrongColor

                applyResultState(imageResource, imageColor, userSelectedThis, choice?.explanation)
            }
        } else {
            if (userSelectedThis) {
                imageResource = R.drawable.ic_close_black
                imageColor = wrongColor

                applyResultState(imageResource, imageColor, userSelectedThis, choice?.explanation)
            } else {
                //just keep everything the same.
            }
        }
    }
}
