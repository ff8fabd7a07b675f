/*
 * Renders one graded exam question: its number, its text, and a row per answer choice separated by
 * one-pixel dividers. For each choice, bindChoices works out by id whether it is among the correct
 * choices and whether it was submitted. addChoiceRows then passes those two flags to an
 * ExamChoiceView that styles itself.
 */
package app.exam.ui.results

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import java.util.AbstractMap.SimpleEntry as CorrectSubmittedPair
import app.resources.ids.ViewIdConstants
import app.playback.host.InflatingLinearLayout
import com.branera.branera.R
import com.branera.branera.model.ca.exam.ExamGradedQuestion
import com.branera.branera.model.ca.exam.ExamQuestionChoice

class GradedQuestionView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : InflatingLinearLayout<ExamGradedQuestion>(context, attrs, defStyleAttr) {

    override val layoutId: Int = R.layout.content_exam_results_graded_question

    /**
     * Linear scan by id, so bindChoices makes two passes over a list for every choice.
     */
    fun containsChoiceId(choices: List<ExamQuestionChoice>, id: String): Boolean {
        choices.forEach {
            if (id == it.id) return true
        }
        return false
    }

    fun bindChoices(question: ExamGradedQuestion) {
        // Each entry is keyed by whether the choice is correct, with whether it was submitted as
        // the value, in the same order as allChoices so the indexes line up.
        val pairSets = mutableListOf<Map.Entry<Boolean, Boolean>>()
        question.allChoices.forEach { choice ->
            pairSets.add(
                CorrectSubmittedPair(
                    containsChoiceId(question.correctChoices, choice.id ?: ""),
                    containsChoiceId(question.submittedChoices, choice.id ?: "")
                )
            )
        }
        addChoiceRows(question.allChoices, pairSets)
    }

    fun addChoiceRows(choices: List<ExamQuestionChoice>, pairSets: List<Map.Entry<Boolean, Boolean>>) {
        for (item in choices.withIndex()) {
            // A divider goes before every row but the first, so three choices give choice,
            // divider, choice, divider, choice.
            if (item.index > 0) {
                findViewById<LinearLayout>(ViewIdConstants.viewholder_exam_results_answer_list_root)?.let {
                    val divider = View(context)
                    divider.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1)
                    val backgroundColor = androidx.core.content.ContextCompat.getColor(divider.context, R.color.colorNeutral)
                    divider.setBackgroundColor(backgroundColor)
                    it.addView(divider)
                }
            }
            findViewById<LinearLayout>(ViewIdConstants.viewholder_exam_results_answer_list_root)?.let {
                val choiceView = ExamChoiceView(context)
                // The layout is inflated before binding so bindChoice can find its child views.
                choiceView.inflateLayout()
                choiceView.bindChoice(
                    item.value,
                    pairSets[item.index].key,
                    pairSets[item.index].value,
                    item.index
                )
                it.addView(choiceView)
            }
        }
    }

    /**
     * A null question changes nothing; question number 4 shows as "4.".
     */
    override fun accept(item: ExamGradedQuestion?) {
        item?.let {
            findViewById<TextView>(ViewIdConstants.viewholder_exam_results_question_text)?.let {
                it.text = item.question?.questionText ?: ""
            }
            findViewById<TextView>(ViewIdConstants.viewholder_exam_results_question_number)?.let {
                it.text = "${item.questionNumber}."
            }

            //add a box here which contains each of the choices for the question.
            bindChoices(item)
        }
    }
}
