/*
 * Declares a search call that takes an auth provider and a search DTO and returns a raw OkHttp
 * response body wrapped in a Retrofit Call. The DTO holds paging, facet, filter and attribute
 * settings, each defaulting to a companion constant. getParams builds a percent-encoded query
 * string from those settings. Jackson skips the annotated fields, so getParams, as a bean getter,
 * is the only property it detects.
 */
package com.branera.branera.retrofit.content

import androidx.annotation.Keep
import com.fasterxml.jackson.annotation.JsonIgnore
import com.branera.core.model.auth.MultiAuthProvider
import okhttp3.ResponseBody
import retrofit2.Call

interface ContentService {

    /**
     * Returns an unexecuted Call; the caller still has to execute or enqueue it.
     */
    fun searchContent(
        authProvider: MultiAuthProvider,
        searchDto: AlgoliaSearchDto
    ): Call<ResponseBody>

    @Keep
    data class AlgoliaSearchDto(
        @JsonIgnore
        var hitsPerPage: Int = DEFAULT_HITS_PER_PAGE,

        @JsonIgnore
        var maxValuesPerFacet: Int = DEFAULT_MAX_VALUES_PER_FACET,

        @JsonIgnore
        var page: Int = DEFAULT_PAGE,

        @JsonIgnore
        var tagFilters: String = DEFAULT_TAG_FILTERS,

        @JsonIgnore
        var facets: List<String> = DEFAULT_FACETS,

        @JsonIgnore
        var facetFilters: List<Pair<String, String>> = DEFAULT_FACET_FILTERS,

        @JsonIgnore
        var attributesToRetrieve: List<String> = DEFAULT_ATTRIBUTES_TO_RETRIEVE
    ) {
        // Builds the URL-encoded Algolia query string from the search settings
        fun getParams(): String {
            // The query text is always empty, and the first three settings are always present.
            // With defaults this begins
            // "query=&hitsPerPage=100000&maxValuesPerFacet=10000&page=0".
            var evaluatedParams = "query=&" +
                    "hitsPerPage=$hitsPerPage" +
                    "&maxValuesPerFacet=$maxValuesPerFacet" +
                    "&page=$page"

            // An empty facet list leaves out the facets parameter entirely.
            if (facets.isNotEmpty()) {
                evaluatedParams += "&facets=" + OPEN_BRACKET
                var facetParams = ""
                facets.forEach {
                    // A comma is added only before the second and later items, so ["a","b"]
                    // becomes %22a%22%2C%22b%22. The item text itself is inserted unencoded.
                    if (facetParams != "") {
                        facetParams += COMMA
                    }

                    facetParams += QUOTE + it + QUOTE
                }
                evaluatedParams += facetParams + CLOSE_BRACKET
            }

            // Always appended, even when empty, which gives "&tagFilters=" with no value.
            evaluatedParams += "&tagFilters=" + tagFilters

            if (attributesToRetrieve.isNotEmpty()) {
                evaluatedParams += "&attributesToRetrieve=" + OPEN_BRACKET
                var attrParams = ""
                attributesToRetrieve.forEach {
                    if (attrParams != "") {
                        attrParams += COMMA
                    }

                    attrParams += QUOTE + it + QUOTE
                }
                evaluatedParams += attrParams + CLOSE_BRACKET
            }

            if (facetFilters.isNotEmpty()) {
                // All pairs go into one inner array inside an outer array. The default yields
                // %5B%5B%22type:Course%22%5D%5D, with the colon left unencoded.
                evaluatedParams += "&facetFilters=" + OPEN_BRACKET + OPEN_BRACKET
                var facetFiltersParams = ""
                facetFilters.forEach {
                    if (facetFiltersParams != "") {
                        facetFiltersParams += COMMA
                    }
                    facetFiltersParams += QUOTE + it.first + ":" + it.second + QUOTE
                }

                evaluatedParams += facetFiltersParams + CLOSE_BRACKET + CLOSE_BRACKET
            }

            return evaluatedParams
        }
    }

    companion object {
        const val DEFAULT_HITS_PER_PAGE = 100000
        const val DEFAULT_MAX_VALUES_PER_FACET = 10000
        const val DEFAULT_PAGE = 0
        /**
         * A DTO built with defaults refers to these same list objects rather than to copies.
         */
        private val DEFAULT_FACETS = mutableListOf(
            "categories",
            "type",
            "difficulty",
            "identifier",
            "author",
            "tags"
        )
        private val DEFAULT_FACET_FILTERS = mutableListOf<Pair<String, String>>(Pair("type", "Course"))
        private val DEFAULT_ATTRIBUTES_TO_RETRIEVE = mutableListOf<String>(
            "identifier",
            "description",
            "author",
            "created_at",
            "title",
            "refreshed_at",
            "difficulty",
            "published_at",
            "tags",
            "banner_image",
            "link",
            "provider",
            "duration",
            "author_id",
            "type",
            "categories",
            "badge_image",
            "cert_prep",
            "cost",
            "objectID"
        )
        const val DEFAULT_TAG_FILTERS = ""

        /**
         * These are the percent-encodings of the double quote, the comma, "[" and "]".
         */
        private const val QUOTE = "%22"
        private const val COMMA = "%2C"
        private const val OPEN_BRACKET = "%5B"
        private const val CLOSE_BRACKET = "%5D"
    }
}
