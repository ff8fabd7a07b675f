/*
 * Defines the rating category for practice exam questions; its one constant builds rating ids by
 * putting its uid base in front of the given id.
 */
package app.ratings

import com.branera.branera.R.string as StringRes

enum class ExamQuestionRating(private val uidBase: String,
                              override val ratingName: Int,
                              override val category: String,
                              override val defaultMessage: String): Rateable {
    CA_EXAM_QUESTION("", StringRes.ratings_name_practice_exam, "CA-question", "practice exam question");

    override fun buildUid(id: String): String {
        return uidBase + id
    }
}
