/*
 * Adapts the rating view holder to exam question choices, giving it the exam-question rating name
 * and the row title TextView, or null when the layout lacks that id.
 */
package app.exam.ui

import android.view.View
import android.widget.TextView
import app.resources.ids.ViewIdConstants
import app.ratings.ExamQuestionRating
import h.d.a.n0.rating.RatingViewHolder
import com.branera.branera.model.ca.exam.ExamQuestionChoice

class ExamChoiceViewHolder(itemView: View) :
    RatingViewHolder<ExamQuestionChoice>(itemView, ExamQuestionRating.CA_EXAM_QUESTION.ratingName) {

    override fun getRatingTextView(): TextView? = itemView.findViewById(ViewIdConstants.content_rate_this_line_item_title)
}
