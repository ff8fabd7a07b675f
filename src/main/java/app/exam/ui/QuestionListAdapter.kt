/*
 * Binds a list of question status cells. Each cell is identified by its position in the exam. On
 * every bind, the model is stamped with an even share of the time left until examEndTime, split
 * across the questions not yet answered. updateQuestionStatus changes one status and redraws only
 * that row.
 */
package app.exam.ui

import android.view.LayoutInflater
import android.view.ViewGroup

import com.branera.branera.R
import com.branera.branera.model.ca.exam.ExamQuestionStatus

import adapter.list.EntityAdapter
import app.mobile.common.ui.viewholder.updateWithEntity
import app.logging.Logger

import org.joda.time.DateTime

class QuestionListAdapter(private val primaryColor: Int, private val alternateColor: Int, private val logger: Logger) : EntityAdapter<QuestionListAdapter.QuestionListAdapterModel, ExamQuestionViewHolder, Int>() {
    /**
     * Holds one hour after construction until the caller sets the real end.
     */
    var examEndTime: DateTime = DateTime.now().plusHours(1)
    override fun areEntitiesEquivalent(oldEntity: QuestionListAdapterModel, newEntity: QuestionListAdapterModel): Boolean {
        return oldEntity.position == newEntity.position
    }

    override fun constructViewHolder(parent: ViewGroup, viewType: Int): ExamQuestionViewHolder {
        val root = LayoutInflater.from(parent.context).inflate(R.layout.viewholder_exam_question_status, parent, false)
        return ExamQuestionViewHolder(root, logger = logger)
    }

    override fun getIdFrom(entity: QuestionListAdapterModel?): Int? {
        return entity?.position
    }

    /**
     * Returns at least 1, so the split in getTimePerQuestion never divides by zero.
     */
    private fun countUnansweredQuestions(): Int {
        val count = entityList.count { it.status != ExamQuestionStatus.ANSWERED }
        return if(count == 0){1}else{count}
    }

    /**
     * Example: 1,200,000 ms left and 4 unanswered gives 300,000 ms each. The value turns negative
     * once the end has passed.
     */
    private fun getTimePerQuestion(): Long {
        return ((examEndTime.millis - DateTime.now().millis) / countUnansweredQuestions())
    }


    override fun onBindViewHolder(holder: ExamQuestionViewHolder, position: Int) {
        // A missing item binds as a placeholder with NONE status and zero limit.
        val data = getItemAt(position) ?: QuestionListAdapterModel(position, ExamQuestionStatus.NONE, 0)
        data.questionTimeLimit = getTimePerQuestion()
        holder.updateWithEntity(data, primaryColor = primaryColor, primaryTextColor = alternateColor)
    }

    /**
     * A position outside the list is ignored and no redraw happens.
     */
    fun updateQuestionStatus(position: Int, status: ExamQuestionStatus) {
        entityList.getOrNull(position)?.also {
            it.status = status
            notifyItemChanged(position)
        }

    }

    data class QuestionListAdapterModel(val position: Int, var status: ExamQuestionStatus, var questionTimeLimit: Long)
}
