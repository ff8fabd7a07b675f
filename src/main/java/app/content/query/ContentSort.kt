/*
 * Lists the sort options for content, each with a string resource for its label and a flag saying
 * whether its sorted list can show section headers. Each constant builds its own Comparator in
 * comparatorFor, and getComparator forwards its key there so the enum serves as a
 * ComparatorProvider. Constants that support headers also override sortKey to give the label an
 * item is grouped under; the rest keep the empty default.
 */
package app.content.query

import app.data.manager.ComparatorProvider
import app.util.AppUtils
import com.branera.branera.R
import com.branera.branera.model.Content
import com.branera.branera.model.ca.exam.ContentDifficulty

/**
 * Content sort classes
 */
enum class ContentSort(val textRes: Int, val sortedListSupportsHeaders: Boolean) : ComparatorProvider<Content> {

    /**
     * Sort by [Content.publishedAt], newest first
     */
    DATE_NEW_TO_OLD(
        textRes = R.string.content_sort_type_most_recent,
        sortedListSupportsHeaders = false
    ) {
        override fun comparatorFor(searchCriteria: String?): Comparator<Content> {
            return PublishedComparator
        }
    },

    /**
     * Sort by how often the search criteria occur in title and description
     */
    RELEVANCE(
        textRes = R.string.content_sort_type_most_relevant,
        sortedListSupportsHeaders = false
    ) {
        // Builds the constraint list from the whole trimmed query followed by each space-separated
        // word, so "kotlin basics" gives ["kotlin basics", "kotlin", "basics"]; a one-word query
        // adds the same word twice, which doubles both sides' counts alike.
        override fun comparatorFor(searchCriteria: String?): Comparator<Content> {
            val constraints = mutableListOf<String>()

            if (!searchCriteria.isNullOrBlank()) {
                constraints.add(searchCriteria.trim())
                constraints.addAll(
                    searchCriteria.split(" ")
                        .map { it.trim() }
                        .filter { !it.isBlank() }
                )
            }

            // A null or blank query leaves the list empty and makes the comparator fall back to
            // Content.order.
            return RelevanceComparator(
                criteriaIsBlank = searchCriteria.isNullOrBlank(),
                newConstraints = constraints
            )
        }
    },

    /**
     * Sort by [Content.difficulty] [ContentDifficulty] ordinal
     */
    DIFFICULTY_EASIEST_TO_HARDEST(
        textRes = R.string.content_sort_type_easiest_to_hardest,
        sortedListSupportsHeaders = true
    ) {
        override fun comparatorFor(searchCriteria: String?): Comparator<Content> {
            return DifficultyComparator
        }

        // The header key is the difficulty's value, or UNKNOWN's value when the content or its
        // difficulty is null.
        override fun sortKey(content: Content?): String {
            return content?.difficulty?.value ?: ContentDifficulty.UNKNOWN.value
        }
    },

    /**
     * Sort by [Content.author]
     */
    COURSE_AUTHOR_ASCENDING(
        textRes = R.string.content_sort_type_by_course_author,
        sortedListSupportsHeaders = true
    ) {
        override fun comparatorFor(searchCriteria: String?): Comparator<Content> {
            // Compares the same keys used for headers, so items with a missing or blank author
            // sort and group under the fallback name.
            return Comparator { content, content1 ->
                AppUtils.compareAscending(sortKey(content), sortKey(content1))
            }
        }

        override fun sortKey(content: Content?): String {
            val author = content?.author?.trim() ?: ""
            return author.ifBlank { "Example Learning" }
        }
    },

    /**
     * Sort by [Content.duration]
     */
    CONTENT_LENGTH_SHORTEST_TO_LONGEST(
        textRes = R.string.content_sort_type_short_to_long,
        sortedListSupportsHeaders = true
    ) {
        override fun comparatorFor(searchCriteria: String?): Comparator<Content> {
            return DurationComparator
        }

        // A null duration counts as 0; the key is the label of the first bucket in declaration
        // order whose duration exceeds it, or of the last bucket when none does.
        override fun sortKey(content: Content?): String {
            val contentDuration = content?.duration ?: 0L

            // Length buckets whose upper bound lies above the duration; the first one is used.
            val contentLength = ContentLength.values().filter { contentDuration < it.duration }

            return if (contentLength.isNotEmpty()) {
                contentLength.first().toLabel()
            } else {
                ContentLength.values().last().toLabel()
            }
        }
    };

    open fun sortKey(content: Content?) = ""

    abstract fun comparatorFor(searchCriteria: String?): Comparator<Content>

    override fun getComparator(comparatorKey: String?) = comparatorFor(comparatorKey)
}
