/*
 * Ranks content by how often the search constraints occur in its title and description, higher
 * counts first; with a blank query it orders by Content.order instead.
 */
package app.content.query

import app.util.AppUtils
import com.branera.branera.model.Content

internal class RelevanceComparator(
    private val criteriaIsBlank: Boolean,
    private val newConstraints: List<String>
) : Comparator<Content> {
    override fun compare(content: Content?, content1: Content?): Int {
        if (criteriaIsBlank) {
            // No criteria: sort by order
            return AppUtils.compareAscending(content?.order ?: 0, content1?.order ?: 0)
        }

        // With no constraints every pair compares equal.
        if (newConstraints.isEmpty()) {
            return 0
        }

        // Title and description are joined with a space, so a multi-word constraint can match
        // across the join.
        val contentTitle = "${content!!.title} ${content.description}".toLowerCase()
        val content1Title = "${content1!!.title} ${content1.description}".toLowerCase()

        var contentSimilarity = 0
        var content1Similarity = 0

        // windowed yields overlapping slices, so "aa" in "aaa" counts twice, and a constraint
        // longer than the text counts zero.
        newConstraints.forEach { criteria ->
            val contentFound = contentTitle.windowed(criteria.length)
                .filter { sliceString ->
                    sliceString.equals(criteria, ignoreCase = true)
                }

            contentSimilarity += contentFound.size

            val content1Found = content1Title.windowed(criteria.length)
                .filter { sliceString ->
                    sliceString.equals(criteria, ignoreCase = true)
                }

            content1Similarity += content1Found.size
        }

        return AppUtils.compareDescending(contentSimilarity, content1Similarity)
    }
}
