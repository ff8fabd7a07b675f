/*
 * Lists the kinds of content that can be rated. Each kind carries a uid prefix, a string resource
 * for its display name, a category and a default message. buildUid and stripUidBase add the prefix
 * to an id and take it off again. getFromName is the Jackson factory that turns a serialized name
 * back into an entry.
 */
package app.rating

import app.ratings.Rateable
import com.fasterxml.jackson.annotation.JsonCreator
import com.branera.branera.R

@Suppress("unused")
enum class RatingType(private val uidBase: String,
                      override val ratingName: Int,
                      override val category: String,
                      override val defaultMessage: String): Rateable {
    COURSE("la_course_", R.string.ratings_name_course, "LA-course", "LA Course Rating"),
    VIDEO("la_video_",R.string.ratings_name_video, "LA-video", "LA Video Rating"),
    QUIZ("la_quiz_question_",R.string.ratings_name_quiz, "LA-quiz", "LA Quiz Rating"),
    DECK("la_deck_",R.string.ratings_name_deck, "LA_deck", "LA Flashcard Deck Rating"),
    COMMUNITY_THREAD("community::thread::",R.string.ratings_name_thread, "community", "community thread rating"),
    COMMUNITY_MESSAGE("community::message::",R.string.ratings_name_message, "community", "community message rating"),
    ;

    /**
     * For example, VIDEO.buildUid("42") gives "la_video_42".
     */
    override fun buildUid(id: String) = "$uidBase$id"

    /**
     * Drops as many leading characters as the prefix has without checking that they match it, so
     * "la_video_42" on VIDEO gives "42"; a uid shorter than the prefix comes back unchanged.
     */
    fun stripUidBase(uid: String): String {
        return if (uidBase.length <= uid.length) uid.substring(uidBase.length) else uid
    }

    companion object {
        /**
         * Matches the exact enum name, so any other string, lowercase names included, falls back
         * to COURSE.
         */
        @JsonCreator
        fun getFromName(value: String): Rateable {
            for (e in values()) {
                if (e.toString() == value) {
                    return e
                }
            }
            return COURSE
        }
    }
}
