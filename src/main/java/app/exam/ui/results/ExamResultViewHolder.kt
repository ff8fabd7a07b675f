/*
 * Binds an ExamResult to a list row. updateView sets the name text and clears the question
 * container. It then adds one GradedQuestionView per graded question from the result's quiz
 * service, in list order. ExamDomainResultViewHolder extends this class.
 */
package app.exam.ui.results

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import app.resources.ids.ViewIdConstants
import adapter.list.EntityViewHolder
import com.branera.branera.model.ca.exam.ExamGradedQuestion
import com.branera.branera.model.ca.exam.ExamQuizService
import com.branera.branera.model.ca.exam.ExamResult

open class ExamResultViewHolder(itemView: View) :
        EntityViewHolder<ExamResult>(itemView) {
    private fun addQuestionView(question: ExamGradedQuestion) {
        itemView.findViewById<LinearLayout>(ViewIdConstants.viewholder_exam_results_root)?.apply {
            // The view's layout is inflated before accept is called, so the question is bound into
            // an already built view.
            addView (GradedQuestionView(itemView.context).apply { inflateLayout()
                this.accept(question) })
        }
    }

    override fun updateView(entity: ExamResult?) {
        itemView.findViewById<TextView>(ViewIdConstants.viewholder_exam_results_domain_name)?.text = entity?.name ?: ""
        itemView.findViewById<LinearLayout>(ViewIdConstants.viewholder_exam_results_root)?.apply {
            if (childCount > 0) {
                removeAllViews()
            }
            // A null entity or a null quiz service leaves the container empty after the clear
            // above.
            entity?.quizService?.let { addQuestionViews(it) }
        }
    }

    private fun addQuestionViews(quizService: ExamQuizService) =
            quizService.examGradedQuestions.forEach {
                addQuestionView(
                        it)
            }
}
