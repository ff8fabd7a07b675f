/*
 * Lists exam results with an extra report-card row at position 0 ahead of one row per result.
 * Before handing the list to the base adapter, it numbers every graded question across all results
 * in a single sequence, so question numbers keep counting from one result section into the next.
 */
package app.exam.ui.results

import android.view.LayoutInflater
import android.view.ViewGroup
import adapter.list.EntityAdapter
import app.mobile.common.ui.viewholder.updateWithEntity
import com.branera.branera.R
import com.branera.branera.model.ca.exam.ExamResult

class ExamResultsAdapter: EntityAdapter<ExamResult, ExamResultViewHolder, Int>() {

    override fun refreshList(entities: List<ExamResult>, retainItems: Boolean) {
        // Two results with 3 and 2 graded questions get numbers 1 to 3 and 4 to 5; results with no
        // quiz service or question list are skipped without using numbers.
        var overallQuestionNumber = 1
        entities.forEach { result ->
            result.quizService?.examGradedQuestions?.let {
                it.forEach { question ->
                    question.questionNumber = overallQuestionNumber++
                }
            }
        }
        super.refreshList(entities, retainItems)
    }

    override fun areEntitiesEquivalent(oldEntity: ExamResult, newEntity: ExamResult): Boolean = oldEntity === newEntity

    override fun getIdFrom(entity: ExamResult?): Int? = entity?.id

    override fun getItemCount(): Int = entityList.size + 1

    override fun getItemViewType(position: Int): Int {
        // Every position is its own view type, so only position 0 builds the report card holder.
        return position
    }

    override fun constructViewHolder(parent: ViewGroup, viewType: Int): ExamResultViewHolder {
        return when (viewType) {
            0 -> {
                ExamDomainResultViewHolder(
                    LayoutInflater.from(parent.context)
                        .inflate(R.layout.viewholder_exam_results_report_card, parent, false)
                )
            }
            else -> {
                ExamResultViewHolder(
                    LayoutInflater.from(parent.context)
                        .inflate(R.layout.viewholder_exam_results, parent, false)
                )
            }
        }
    }

    override fun onBindViewHolder(holder: ExamResultViewHolder, position: Int) {
        if (holder is ExamDomainResultViewHolder) {
            holder.populateDomains(entityList)
        } else {
            //adjust the position since index 0 is the report card.
            holder.updateWithEntity(getItemAt(position - 1), 0, 0, "${position + 1}")
        }
    }
}
