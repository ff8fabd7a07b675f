/*
 * The graded result for one question as read from JSON: stats, the question, and the correct,
 * submitted and full choice lists, which default to empty lists when absent. questionNumber is not
 * mapped from JSON and starts at 0.
 */
package com.branera.branera.model.ca.exam

import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.annotation.JsonProperty

data class ExamGradedQuestion(
    @get:JsonProperty("stats")
    var stats: ExamGradedQuestionStats? = null,

    @get:JsonProperty("question")
    var question: ExamQuestion? = null,

    @get:JsonProperty("correctChoices")
    var correctChoices: List<ExamQuestionChoice> = ArrayList(),

    @get:JsonProperty("submittedChoices")
    var submittedChoices: List<ExamQuestionChoice> = ArrayList(),

    @get:JsonProperty("allChoices")
    var allChoices: List<ExamQuestionChoice> = ArrayList(),

    @field:JsonIgnore
    var questionNumber: Int = 0
)
