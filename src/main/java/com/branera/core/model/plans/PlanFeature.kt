/*
 * Holds one plan feature as nullable, mutable fields, each exposed to Jackson under the JSON key
 * named on its getter.
 */
package com.branera.core.model.plans

import com.fasterxml.jackson.annotation.JsonProperty

data class PlanFeature(

    @get:JsonProperty("id")
    var id: Int? = null,

    @get:JsonProperty("title")
    var title: String? = null,

    @get:JsonProperty("paid")
    var paid: String? = null,

    @get:JsonProperty("free")
    var free: String? = null,

    @get:JsonProperty("description")
    var description: String? = null
)
