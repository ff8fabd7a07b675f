/*
 * Carries the JSON "include" list of community include types, empty by default.
 */
package app.community.filter

import com.fasterxml.jackson.annotation.JsonProperty

data class CommunityFilterDto(
        @get:JsonProperty("include")
        var include: MutableList<CommunityIncludeType> = mutableListOf()
)
