/*
 * Lists the nouns an activity record can name, pairing each fixed numeric id with an English label
 * and an Android string resource for showing it; Jackson writes a noun as its nounId.
 */
package com.branera.branera.model.activity

import com.fasterxml.jackson.annotation.JsonValue
import com.branera.branera.R

/**
 * Ids run 1 to 19 in declaration order with no gaps or repeats, so an id of 5 is QUEST; nounText
 * is a fixed label, while nounResId lets the UI load translated text.
 */
enum class ActivityNoun(
    @JsonValue
    val nounId: Int,
    val nounText: String,
    val nounResId: Int
) {
    VIDEO(1, "Video", R.string.activity_noun_video),
    LEARNING_ACTIVITY(2, "Live Environment Learning Activity", R.string.activity_noun_learning_activity),
    CHALLENGE(3, "Live Environment Challenge", R.string.activity_noun_challenge),
    COURSE(4, "Course", R.string.activity_noun_course),
    QUEST(5, "Quest", R.string.activity_noun_quest),
    STUDY_GROUP(6, "Study Group", R.string.activity_noun_study_group),
    THREAD(7, "Thread", R.string.activity_noun_thread),
    DIAGRAM(8, "Diagram", R.string.activity_noun_diagram),
    COURSE_DOWNLOAD(9, "Course Download", R.string.activity_noun_course_download),
    LEARNING_PATH(10, "Learning Path", R.string.activity_noun_learning_path),
    CLOUD_SERVER(11, "Cloud Server", R.string.activity_noun_cloud_server),
    GUIDE(12, "Guide", R.string.activity_noun_guide),
    CERTIFICATE_OF_COMPLETION(13, "Certificate of Completion", R.string.activity_noun_certificate_of_completion),
    SCHEDULE(14, "Schedule", R.string.activity_noun_schedule),
    FLASH_CARDS(15, "Flash Cards", R.string.activity_noun_flash_cards),
    LESSON(16, "Lesson", R.string.activity_noun_lesson),
    QUIZ(17, "Quiz", R.string.activity_noun_quiz),
    PRACTICE_EXAM(18, "Practice Exam", R.string.activity_noun_practice_exam),
    /**
     * EXERCISE ends the list at id 19.
     */
    EXERCISE(19, "Exercise", R.string.activity_noun_exercise)
}
