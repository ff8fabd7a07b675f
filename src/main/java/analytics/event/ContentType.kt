/*
 * Content kinds reported as TrackedEvent's content_type param. Each value is the exact string
 * sent, and UNKNOWN is the default.
 */
package analytics.event

enum class ContentType(override val value: String) : ContentTyped {
    VIDEO("video"),
    PRACTICE_EXAM("practice_exam"),
    FLASHCARD_DECK("deck"),
    STUDY_GUIDE("lannoza"),
    COURSE("course"),
    PRACTICE_EXAM_QUESTION("practice_exam_question"),
    COMMUNITY_THREAD("community_thread"),
    COMMUNITY_MESSAGE("community_message"),
    SEARCH("search"),
    UNKNOWN("unknown");
}
