/*
 * Holds exam results read from JSON and works out an overall score from them. If the JSON supplies
 * a score, that value wins; otherwise the score is the weighted sum of each result's score.
 */
package com.branera.branera.model.ca.exam

import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.databind.annotation.JsonDeserialize
import com.branera.core.json.deserialize.StringToDoubleDeserializer

data class ExamResults(@JsonProperty("results")
                       var results: MutableList<ExamResult> = arrayListOf(),

                       @JsonProperty("score")
                       @JsonDeserialize(using = StringToDoubleDeserializer::class)
                       var score: Double? = null,

                       @JsonProperty("passed")
                       var passed: Boolean? = null) {
    private fun calculateOverallScore(): Double {
        var calcScore = 0.0

        for (result in results) {
            // Weight is treated as a percentage, so weight 40 and score 80 add 0.4 * 80 = 32. A
            // missing weight or score counts as 0.
            calcScore += ((result.weight ?: 0.0) / 100.0) * (result.score ?: 0.0)
        }

        return calcScore
    }

    fun getOverallScore(): Double {
        return score ?: calculateOverallScore()
    }


}
