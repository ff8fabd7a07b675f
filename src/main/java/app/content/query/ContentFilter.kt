/*
 * Holds the user's content search criteria in a mutable QueryBuilder and turns them into a SQL
 * WHERE condition. ContentFilter wraps one QueryBuilder: it gives read access to the criteria and
 * provides reset and default checks, while callers change criteria through the builder's chained
 * with/without methods. Difficulty and author selections live in maps of flags, so unselecting
 * keeps the key with false instead of removing it. buildWhereClause reads every field at call
 * time, joins the active criteria with AND, and doubles single quotes in user text.
 */
package app.content.query

import com.branera.branera.model.ca.exam.ContentDifficulty

class ContentFilter {

    val contentQuery: QueryBuilder = QueryBuilder()

    val resultsSorting: ContentSort
        get() = contentQuery.resultsSorting

    val categories: List<String>
        get() = contentQuery.searchCategories

    fun isAuthorSelected(authorPerUid: String?): Boolean {
        if(authorPerUid.isNullOrBlank()) return false
        // Authors never added and authors cleared to false both read as unselected.
        return contentQuery.searchAuthors[authorPerUid] ?: false
    }

    /**
     * A difficulty missing from the map is inserted as selected, so this query can change the map
     * and the result of later isDefault and buildWhereClause calls.
     */
    fun isDifficultySelected(difficulty: ContentDifficulty): Boolean =
        contentQuery.searchDifficulties[difficulty] ?:
            addDifficulty(difficulty)

    private fun addDifficulty(difficulty: ContentDifficulty) : Boolean {
        contentQuery.searchDifficulties[difficulty] = true
        return true
    }


    /**
     * Restores default criteria but leaves categories alone; clearCategories handles those.
     * searchCost becomes ALL rather than the initial null, and neither adds a clause.
     */
    fun reset(){
        contentQuery.searchDescription = ""
        contentQuery.searchTitle = ""
        contentQuery.selectAllDifficulties()
        contentQuery.showOnlyCertificationPreps = false
        contentQuery.contentLength = ContentLength.ALL_LENGTHS
        contentQuery.resultsSorting = ContentSort.DATE_NEW_TO_OLD
        contentQuery.searchCost = SearchCost.ALL
        contentQuery.clearAuthors()
    }

    fun clearCategories() = contentQuery.searchCategories.clear()


    fun hasActiveFilters(): Boolean {
        return !isDefault()
    }
    /**
     * Search cost, sorting and categories are not checked here.
     */
    fun isDefault(): Boolean {
        // distinct collapses the author flags, so a map holding only false entries counts as
        // default, just like an empty one.
        return contentQuery.searchAuthors.values.distinct().let {
            // Difficulties count as default when every stored flag is equal, either all true or
            // all false; an empty difficulty map gives size 0 and so is not default.
            contentQuery.searchDescription.isBlank()
                && contentQuery.searchTitle.isBlank()
                && !contentQuery.showOnlyCertificationPreps
                && contentQuery.contentLength == ContentLength.ALL_LENGTHS
                && contentQuery.searchDifficulties.values.distinct().size == 1
                && (it.isEmpty() || !it.contains(true))
        }
    }

    class QueryBuilder {
        var searchTitle = ""

        var searchDescription = ""

        var contentLength = ContentLength.ALL_LENGTHS

        var searchCost: SearchCost? = null

        var showOnlyCertificationPreps = false

        var resultsSorting: ContentSort = ContentSort.DATE_NEW_TO_OLD

        /**
         * Only keys set to true enter the difficulty IN list; an empty or all-false map adds no
         * difficulty condition.
         */
        val searchDifficulties: HashMap<ContentDifficulty, Boolean> = HashMap()

        /**
         * Keys are trimmed author ids; withoutAuthor and clearAuthors keep entries with the value
         * false.
         */
        val searchAuthors: HashMap<String, Boolean> = HashMap()

        /**
         * Keeps insertion order and allows duplicates; only this class can replace the list,
         * though callers can still mutate its contents.
         */
        var searchCategories = mutableListOf<String>()
            private set


        fun withSearchCost(searchCost: SearchCost?) : QueryBuilder {
            this.searchCost = searchCost
            return this
        }

        fun withCertificationOnly(showCert: Boolean?) : QueryBuilder {
            // A null argument keeps the current value, the same pattern used by withResultsSorting
            // and withContentLength.
            showOnlyCertificationPreps = showCert?:showOnlyCertificationPreps
            return this
        }

        fun withResultsSorting(resultsSorting: ContentSort?) : QueryBuilder {
            this.resultsSorting = resultsSorting?:this.resultsSorting
            return this
        }

        fun withDifficulty(difficulty: ContentDifficulty, value: Boolean) : QueryBuilder {
            searchDifficulties[difficulty] = value
            return this
        }

        fun withAuthor(authorPerId: String?) : QueryBuilder {
            // Blank or whitespace-only ids are ignored; for example, " a1 " is stored as "a1".
            if(authorPerId?.trim()?.isNotBlank() == true)
                searchAuthors[authorPerId.trim()] = true
            return this
        }

        fun withoutAuthor(authorPerId: String?) : QueryBuilder {
            if(!authorPerId.isNullOrBlank())
                searchAuthors[authorPerId.trim()] = false
            return this
        }

        /**
         * The category is stored untrimmed; adding the same text again duplicates it, and
         * withoutCategory removes only the first occurrence.
         */
        fun withCategory(category: String?) : QueryBuilder {
            if(category?.isNotBlank() == true)
                searchCategories.add(category)
            return this
        }

        fun withoutCategory(category: String?) : QueryBuilder {
            if(category?.isNotBlank() == true)
                searchCategories.remove(category)
            return this
        }


        fun withContentLength(contentLength: ContentLength?) : QueryBuilder {
            this.contentLength = contentLength?:this.contentLength
            return this
        }

        fun withDefaultSorting(): QueryBuilder {
            withResultsSorting(ContentSort.DATE_NEW_TO_OLD)
            return this
        }

        fun clearAuthors(){
            // Copies the entries to a list first so the map is only written to, not structurally
            // changed, while iterating; the keys stay with the value false.
            searchAuthors.toList().forEach { searchAuthors[it.first] = false }
        }


        /**
         * UNKNOWN is left out, so after this call the map has one true entry for each other
         * difficulty.
         */
        fun selectAllDifficulties(){
            searchDifficulties.clear()
            ContentDifficulty.values().forEach{
                if(it != ContentDifficulty.UNKNOWN)
                    searchDifficulties[it] = true
            }
        }



        // Builds the SQL WHERE condition from the current filter state
        fun buildWhereClause(): String {
            // Each later block appends joinSeparator first, so AND appears only between
            // conditions; with nothing active the result is an empty string.
            var whereClause = ""
            if(searchTitle.isNotBlank()){
                // Example: searchTitle "Bob's" gives title LIKE '%Bob''s%'.
                whereClause += "title LIKE '%${searchTitle.replace("'", "''")}%'"
            }

            if(searchDescription.isNotBlank()){
                whereClause += joinSeparator(whereClause)
                whereClause += "description LIKE '%${searchDescription.replace("'", "''")}%'"

            }
            // Categories are joined with OR and wrapped in parentheses so they form a single AND
            // term, e.g. (category LIKE '%a%' OR category LIKE '%b%').
            var categories = ""
            searchCategories.toList().forEach {
                if(it.isNotBlank()){
                    if(categories.isNotBlank()) categories += " OR "
                    categories += "category LIKE '%${it.replace("'", "''")}%'"

                }
            }

            if(categories.isNotBlank()) {
                whereClause += joinSeparator(whereClause)
                whereClause += "($categories)"
            }


            var difficulties = ""
            searchDifficulties.forEach { (difficulty, select) ->
                if(select) {
                    if(difficulties.isNotBlank()) difficulties += ", "
                    difficulties += "'${difficulty.value}'"

                }
            }


            if(difficulties.isNotBlank()) {
                whereClause += joinSeparator(whereClause)
                whereClause += "difficulty IN ($difficulties)"
            }

            var authors = ""
            searchAuthors.forEach { (authorId, selected) ->
                if(authorId.isNotBlank() && selected) {
                    if(authors.isNotBlank()) authors += ", "
                    authors += "'${authorId.replace("'", "''")}'"

                }
            }


            if(authors.isNotBlank()) {
                whereClause += joinSeparator(whereClause)
                whereClause += "authorId IN ($authors)"
            }

            // Both null and ALL yield an empty string here, so no cost condition is added.
            val costWhere = searchCost?.toWhereClause().orEmpty()
            if(costWhere.isNotBlank()) {
                whereClause += joinSeparator(whereClause)
                whereClause += costWhere
            }
            if(showOnlyCertificationPreps) {
                whereClause += joinSeparator(whereClause)
                whereClause += "certPrep = 1"
            }

            // With LESS_THAN_TWO_HOURS this appends duration < 7200.
            if(contentLength != ContentLength.ALL_LENGTHS){
                whereClause += joinSeparator(whereClause)
                whereClause += "duration ${contentLength.toQueryString()}"
            }
            return whereClause
        }

        /**
         * Returns " AND " only when something has already been written.
         */
        private fun joinSeparator(existingWhere: String): String {
            return if(existingWhere.isNotBlank()) " AND "
            else ""
        }
    }
    /**
     * Each constant carries its literal condition; the condition for ALL is empty.
     */
    enum class SearchCost(private val whereStatement: String) {
        ALL(""),
        FREE("cost = 0"),
        PAID("cost > 0");


        fun toWhereClause() = whereStatement

        companion object
    }
}
