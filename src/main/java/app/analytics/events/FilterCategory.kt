package app.analytics.events

/**
 * Analytics standardized values for filter categories and difficulty levels
 */
enum class FilterCategory(val analyticsValue: String) {
        /**
         * ALL is the only value whose analyticsValue lacks the filter_ prefix.
         */
        CERTIFICATION("filter_certification"),
        // Difficulty-related filters
        DIFFICULTY_BEGINNER("filter_difficulty_beginner"),
        DIFFICULTY_INTERMEDIATE("filter_difficulty_intermediate"),
        DIFFICULTY_ADVANCED("filter_difficulty_advanced"),
        ALL("all_filters")
}
