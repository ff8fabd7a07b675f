/*
 * Counts votes per score value, with JSON keys "0", "1" and "-1" holding neutral, positive and
 * negative.
 */
package com.branera.core.model.ratings

import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.annotation.JsonProperty

data class CoreScore(
    @get:JsonProperty("0")
    var neutral: Int = 0,
    @get:JsonProperty("1")
    var positive: Int = 0,
    @get:JsonProperty("-1")
    var negative: Int = 0
) {
    /**
     * The net score ignores neutral votes, so 5 positive, 2 negative and 9 neutral give 3; it is
     * not written to JSON.
     */
    @get:JsonIgnore
    val scoreSum get() = positive - negative
}
