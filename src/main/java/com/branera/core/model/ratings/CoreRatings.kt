/*
 * Holds one entity's aggregate rating as Jackson reads and writes it: archive flag, category,
 * organization, version, entity id and a CoreScore of vote counts.
 */
package com.branera.core.model.ratings

import com.fasterxml.jackson.annotation.JsonProperty

/**
 * Every parameter has a default, so the class also has a no-argument constructor, and score starts
 * as an all-zero CoreScore instead of null.
 */
data class CoreRatings(@get:JsonProperty("archived") var archived: Boolean? = null,
                       @get:JsonProperty("category") var category: String? = null,
                       @get:JsonProperty("org") var organization: String? = null,
                       @get:JsonProperty("scores") var score: CoreScore = CoreScore(),
                       @get:JsonProperty("version") var version: Int? = null,
                       @get:JsonProperty("entityId") var entityId: String? = null
)
