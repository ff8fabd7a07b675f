/*
 * Fixed set of screen and action events for analytics. Each constant carries the exact string that
 * AnalyticsLogger sends as the Firebase event name, through AnalyticsType. Renaming a constant
 * leaves what is sent unchanged, while editing its string changes what is recorded.
 */
package analytics

enum class AnalyticsEvent(val eventName: String): AnalyticsType {
    PRACTICE_EXAM_VIEWED("PracticeExamViewed"),
    PRACTICE_EXAM_VIEWED_BY_SELECT("PracticeExamViewedBySelect"),
    PRACTICE_EXAM_VIEWED_BY_SEARCH("PracticeExamViewedBySearch"),
    PRACTICE_EXAM_RESULTS_VIEWED("PracticeExamResultsViewed"),
    NOTIFICATION_PREFERENCES_VIEWED("NotificationPreferencesViewed"),
    NOTIFICATION_LIST_VIEWED("NotificationListViewed"),
    EXAM_QUESTION_RATED("ExamQuestionRated"),
    USER_PROFILE_SETTINGS_VIEWED("UserProfileSettingsViewed"),
    USER_PROFILE_VIEWED("UserProfileViewed"),
    USER_CERTIFICATE_CREATE_VIEWED("UserCertificateCreateViewed"),
    USER_CERTIFICATE_EDIT_VIEWED("UserCertificateEditViewed"),
    USER_CERTIFICATE_LIST_VIEWED("UserCertificateListViewed"),
    USER_TRAINING_CREATE_VIEWED("UserTrainingCreateViewed"),
    USER_TRAINING_EDIT_VIEWED("UserTrainingEditViewed"),
    USER_TRAINING_LIST_VIEWED("UserTrainingListViewed"),
    USER_SKILL_CREATE_VIEWED("UserSkillCreateViewed"),
    USER_SKILL_EDIT_VIEWED("UserSkillEditViewed"),
    USER_SKILL_LIST_VIEWED("UserSkillListViewed"),
    SEND_FEEDBACK_VIEWED("SendFeedbackViewed"),
    EMULATION_FOUND_VIEWED("EmulationFoundViewed"),
    VIDEO_SETTINGS_VIEWED("VideoSettingsViewed"),

    UNKNOWN("Unknown");

    /**
     * Exposes eventName as analyticsName, so AnalyticsLogger can log any AnalyticsType by name,
     * not only this enum.
     */
    override val analyticsName: String
        get() = eventName

    companion object
}
