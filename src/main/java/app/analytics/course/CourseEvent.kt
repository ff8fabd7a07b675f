/*
 * Base for course events: it sends a category as item_category and fills content id, name and
 * category from a Content, at construction or through applyContent.
 */
package app.analytics.course

import com.branera.branera.model.Content
import analytics.AnalyticsType
import analytics.event.TrackedEvent

abstract class CourseEvent : TrackedEvent {
    @JvmField
    var category: String? = null
    override var needsContentType = false

    constructor(event: AnalyticsType) : super(event)

    constructor(event: AnalyticsType, content: Content?) : super(event) {
        applyContent(content)
    }

    /**
     * A null category is sent as an empty string.
     */
    override fun extraParams() = listOf(
            "item_category" to (category ?: "")
    )

    override fun hasContentType() = needsContentType

    // Keeps the current category when given null
    fun setCategory(s: String?) {
        category = s ?: category
    }

    fun applyContent(content: Content?) {
        // Null content or no categories gives Unknown Category, so category is never null
        // afterward.
        val c = content?.categories?.firstOrNull() ?: "Unknown Category"
        setContentId(content?.id)
        setCategory(c)
        setContentName(content?.title)
    }
}
