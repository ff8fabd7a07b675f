/*
 * Navigation modes, each with an analytics suffix; fromIndex maps an ordinal back to its mode.
 */
package analytics

enum class NavigationMode(val analyticsSuffix: String, val baseNavigationMethod: Indexed?) : Indexed {

    NONE(analyticsSuffix = "", baseNavigationMethod = null),
    SEARCH("BySearch", NONE),
    SELECT("BySelect", NONE);

    override val index: Int
        get() = this.ordinal

    companion object {
        fun fromIndex(index: Int?) : Indexed {
            // A null or unmatched index falls back to NONE, so 5 gives NONE.
            return values().firstOrNull { it.ordinal == index } ?: NONE
        }
    }

}
