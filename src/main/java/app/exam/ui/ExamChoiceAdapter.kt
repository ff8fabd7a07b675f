/*
 * Feeds exam question choices into a RatingAdapter list. Normal rows are ExamChoiceViewHolder2
 * views colored with the primary colors passed to the constructor, and the rating row is an
 * ExamChoiceViewHolder tied to the exam-question rating item. Selection state lives on each
 * choice's isUserSelected flag rather than in the adapter. deselectOthers clears that flag on
 * every other choice and refreshes only those rows, while selectedChoices reads the flags back in
 * list order.
 */
package app.exam.ui

import android.view.LayoutInflater
import android.view.ViewGroup
import adapter.list.EntityViewHolder
import app.mobile.common.ui.viewholder.updateWithEntity
import app.ratings.ExamQuestionRating
import app.ratings.Rateable
import h.d.a.n0.rating.RatingAdapter
import h.d.a.n0.rating.RatingViewHolder
import com.branera.branera.R
import com.branera.branera.model.ca.exam.ExamQuestionChoice

/**
 * The adapter for displaying a list of exam question choices.
 */
class ExamChoiceAdapter(private val primaryColor: Int, private val primaryTextColor: Int) : RatingAdapter<ExamQuestionChoice, String>() {

    override fun getRatingItem(): Rateable
        = ExamQuestionRating.CA_EXAM_QUESTION

    override fun getNormalItemCount(): Int
        = entityList.size

    /**
     * Reference equality means a choice counts as unchanged only when the same instance is reused,
     * so a new object with identical fields is treated as different.
     */
    override fun areEntitiesEquivalent(oldEntity: ExamQuestionChoice, newEntity: ExamQuestionChoice): Boolean {
        return oldEntity === newEntity
    }

    /**
     * Choices are keyed by their string id, and a null choice yields a null id.
     */
    override fun getIdFrom(obj: ExamQuestionChoice?): String? = obj?.id

    override fun bindNormalViewHolder(holder: EntityViewHolder<ExamQuestionChoice>, position: Int) {
        // Rows that were not created as ExamChoiceViewHolder2 are left unbound.
        if (holder is ExamChoiceViewHolder2) {
            holder.updateWithEntity(getItemAt(position), primaryColor, primaryTextColor)
        }
    }

    override fun createNormalViewHolder(parent: ViewGroup, viewType: Int): EntityViewHolder<ExamQuestionChoice> {
        // Create a new View
        return ExamChoiceViewHolder2(LayoutInflater.from(parent.context)
                .inflate(R.layout.viewholder_exam_question_choice, parent, false))
    }

    override fun createRatingViewHolder(parent: ViewGroup): RatingViewHolder<ExamQuestionChoice> {
        return ExamChoiceViewHolder(LayoutInflater.from(parent.context)
                .inflate(R.layout.content_rate_this_no_background, parent, false))
    }

    /**
     * Deselects all of the choices except for the one provided.
     */
    fun deselectOthers(examQuestionChoice: ExamQuestionChoice) {
        // Choices are matched by id rather than by reference, so a copy of the chosen choice stays
        // selected. Only rows whose flag actually flips are refreshed. For example, with choices
        // A, B and C where A and C are selected, passing B clears A and C and notifies positions 0
        // and 2.
        for ((index, choice) in entityList.withIndex()) {
            if (choice.id != examQuestionChoice.id && choice.isUserSelected) {
                choice.isUserSelected = false
                notifyItemChanged(index)
            }
        }
    }

    /**
     * Gets the list of exam question choices that are selected.
     *
     * @return The list of selected choices. This list may be empty.
     */
    val selectedChoices: List<ExamQuestionChoice>
        get() {
            // Builds a new list in entityList order, so selected flags of false, true and true
            // yield the second and third choices. When nothing is selected, the list is empty.
            val choices = ArrayList<ExamQuestionChoice>()

            for (choice in entityList) {
                if (choice.isUserSelected) {
                    choices.add(choice)
                }
            }

            return choices
        }
}
