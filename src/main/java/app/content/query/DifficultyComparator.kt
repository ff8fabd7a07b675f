/*
 * Orders content by the ordinal of its difficulty, treating a missing difficulty as UNKNOWN, so
 * where unrated items land depends on UNKNOWN's position in that enum.
 */
package app.content.query

import app.util.AppUtils
import com.branera.branera.model.Content
import com.branera.branera.model.ca.exam.ContentDifficulty

internal object DifficultyComparator : Comparator<Content> {
    override fun compare(content: Content, content1: Content): Int {
        return AppUtils.compareInts(
            x = content.difficulty?.ordinal ?: ContentDifficulty.UNKNOWN.ordinal,
            y = content1.difficulty?.ordinal ?: ContentDifficulty.UNKNOWN.ordinal
        )
    }
}
