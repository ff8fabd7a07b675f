package app.analytics.events

/**
 * Analytics standardized values for filter changes
 */
enum class FilterAction(val analyticsValue: String) {
        /**
         * analyticsValue, not the constant name, is what gets sent as item_variant.
         */
        FILTER_ADDED("filter_added"),
        FILTER_REMOVED("filter_removed"),
        FILTER_RESET("filter_reset")
}
