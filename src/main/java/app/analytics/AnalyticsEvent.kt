/*
 * Lists every event the app can report to analytics, each constant carrying the exact name string
 * that is sent. Content kinds come in groups of three: a plain viewed event plus BY_SELECT and
 * BY_SEARCH variants that record how the user reached the item. Only the string is reported, never
 * the constant name, and the two do not always match, so searches of reported data must use the
 * string.
 */
package app.analytics

import analytics.AnalyticsType

/**
 * Event names reported to analytics
 */
enum class AnalyticsEvent(private val eventName: String): AnalyticsType {
    // Content viewing
    TRAINING_LIST_VIEWED("TrainingListViewed"),
    TRAINING_LIST_SEARCH("TrainingListSearch"),
    FILTER_CHANGED("FilterChanged"),

    AUTHOR_FILTER_CHANGED("AuthorFilterChanged"),

    /**
     * Same triple pattern as the other content kinds below: plain, reached by selecting, reached
     * by searching.
     */
    COURSE_VIEWED("CourseViewed"),
    COURSE_VIEWED_BY_SELECT("CourseViewedBySelect"),
    COURSE_VIEWED_BY_SEARCH("CourseViewedBySearch"),

    VIDEO_VIEWED("VideoViewed"),
    VIDEO_VIEWED_BY_SELECT("VideoViewedBySelect"),
    VIDEO_VIEWED_BY_SEARCH("VideoViewedBySearch"),

    PRACTICE_EXAM_VIEWED("PracticeExamViewed"),
    PRACTICE_EXAM_VIEWED_BY_SELECT("PracticeExamViewedBySelect"),
    PRACTICE_EXAM_VIEWED_BY_SEARCH("PracticeExamViewedBySearch"),

    FLASHCARD_DECK_VIEWED("FlashcardDeckViewed"),
    FLASHCARD_DECK_VIEWED_BY_SELECT("FlashcardDeckViewedBySelect"),
    FLASHCARD_DECK_VIEWED_BY_SEARCH("FlashcardDeckViewedBySearch"),

    LANNOZA_VIEWED("LannoZaViewed"),
    LANNOZA_VIEWED_BY_SELECT("LannoZaViewedBySelect"),
    LANNOZA_VIEWED_BY_SEARCH("LannoZaViewedBySearch"),

    LAB_DETAIL_VIEWED("LabDetailViewed"),
    LAB_DETAIL_VIEWED_BY_SELECT("LabDetailViewedBySelect"),
    LAB_DETAIL_VIEWED_BY_SEARCH("LabDetailViewedBySearch"),

    // Main areas
    DASHBOARD_VIEWED("DashboardViewed"),
    SAVED_CONTENT_VIEWED("SavedContentViewed"),
    SETTINGS_VIEWED("SettingsViewed"),

    // Search and download events
    CONTENT_SEARCH("ContentSearch"),
    CONTENT_DOWNLOADED("ContentDownloaded"),

    // Rating events
    VIDEO_RATED("VideoRated"),
    /**
     * The constant and the reported string differ here (DECK_RATED versus FlashcardDeckRated);
     * renaming the constant changes nothing that is reported, while editing the string changes the
     * reported name.
     */
    DECK_RATED("FlashcardDeckRated"),

    COURSE_RATED("CourseRated"),

    THREAD_RATED("CommunityThreadRated"),
    MESSAGE_RATED("CommunityMessageRated"),

    // Community
    COMMUNITY_GROUP_VIEWED("CommunityGroupViewed"),
    COMMUNITY_GROUP_CREATE("CommunityGroupCreate"),

    COMMUNITY_THREAD_CREATE("CommunityThreadCreate"),
    COMMUNITY_THREAD_VIEWED("CommunityThreadViewed"),

    COMMUNITY_MESSAGE_EDIT("CommunityMessageEdit"),

    // Onboarding
    ONBOARDING_VIEWED("OnboardingViewed");

    /**
     * Exposes the private constructor string as the name this event is reported under, satisfying
     * AnalyticsType.
     */
    override val analyticsName: String get() = eventName
}
