/*
 * Per-question grading counts read from JSON under camelCase keys, each left null when its key is
 * absent.
 */
package com.branera.branera.model.ca.exam

import com.fasterxml.jackson.annotation.JsonProperty

data class ExamGradedQuestionStats(
    @get:JsonProperty("possibleCorrect")
    var possibleCorrect: Int? = null,

    @get:JsonProperty("correct")
    var correct: Int? = null,

    @get:JsonProperty("incorrect")
    var incorrect: Int? = null
)
