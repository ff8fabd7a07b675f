/*
 * Compares content by duration through AppUtils.compareAscending, counting a null duration as
 * zero.
 */
package app.content.query

import app.util.AppUtils
import com.branera.branera.model.Content

internal object DurationComparator : Comparator<Content> {
    override fun compare(content: Content, content1: Content): Int {
        return AppUtils.compareAscending(
            content.duration ?: 0L,
            content1.duration ?: 0L
        )
    }
}
