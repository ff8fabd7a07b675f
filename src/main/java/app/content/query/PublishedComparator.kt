/*
 * Orders content newest first by publishedAt, putting undated items after all dated ones; two
 * undated items compare equal.
 */
package app.content.query

import com.branera.branera.model.Content

internal object PublishedComparator : Comparator<Content> {
    override fun compare(content: Content, content1: Content): Int {
        return if (content.publishedAt == null) {
            if (content1.publishedAt == null) 0 else 1
        } else if (content1.publishedAt == null) {
            -1
        } else {
            // The operands are swapped to get descending order.
            content1.publishedAt!!.compareTo(content.publishedAt!!)
        }
    }
}
