package app.core.widget

/**
 * An adapter whose items fall into titled sections: it tells the list how many columns it shows,
 * whether it has sections, and each section's title and colours by adapter position.
 */
interface SectionAdapterHost {
    fun setColumnCount(count: Int)
    fun hasSections(): Boolean
    fun getSectionTitle(i: Int): CharSequence
    fun getSectionColor(i: Int): Int
    fun getHeaderTextColor(i: Int): Int
}
