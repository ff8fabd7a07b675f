/*
 * Holds one exam question mapped from camelCase JSON keys, together with its choices and the
 * attempt it belongs to. Lists default to empty and other properties to null, so absent keys leave
 * them unset.
 */
package com.branera.branera.model.ca.exam

import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * examQuestionStatus carries JsonIgnore and starts at NONE, so it is not filled from JSON and
 * stays an in-memory value.
 */
data class ExamQuestion(
        @get:JsonProperty("id")
        var id: String? = null,

        @get:JsonProperty("poolId")
        var poolId: String? = null,

        @get:JsonProperty("questionText")
        var questionText: String? = null,

        @get:JsonProperty("type")
        var type: ExamQuestionType? = null,

        @get:JsonProperty("examTypes")
        var examTypes: MutableList<String> = mutableListOf(),

        @get:JsonProperty("tags")
        var tags: MutableList<String> = mutableListOf(),

        @get:JsonProperty("archived")
        var archived: Boolean? = null,

        @get:JsonProperty("possibleCorrect")
        var possibleCorrect: Int? = null,

        @get:JsonProperty("choices")
        var choices: MutableList<ExamQuestionChoice> = mutableListOf(),

        @field:JsonIgnore
        var examQuestionStatus: ExamQuestionStatus = ExamQuestionStatus.NONE,

        @get:JsonProperty("attemptId")
        var attemptId: String? = null

)
