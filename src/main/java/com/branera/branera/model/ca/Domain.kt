/*
 * Describes a domain with its objectives and tools under JSON names; objectives starts as an empty
 * mutable list rather than null.
 */
package com.branera.branera.model.ca

import com.fasterxml.jackson.annotation.JsonProperty

/**
 * tools is one nullable string, unlike the objectives list.
 */
data class Domain(
        @get:JsonProperty("id")
        var id: Int? = null,
        @get:JsonProperty("name")
        var name: String? = null,
        @get:JsonProperty("description")
        var description: String? = null,
        @get:JsonProperty("objectives")
        var objectives: MutableList<String> = mutableListOf(),
        @get:JsonProperty("tools")
        var tools: String? = null,
        @get:JsonProperty("disabled")
        var disabled: Boolean? = null

)
