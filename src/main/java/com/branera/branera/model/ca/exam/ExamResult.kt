/*
 * Holds one exam result record from JSON: score, pass flag, id, name and weight, along with the
 * related Domain and the quiz attempt under the quiz_service key.
 */
package com.branera.branera.model.ca.exam

import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.databind.annotation.JsonDeserialize
import com.branera.core.json.deserialize.StringToDoubleDeserializer
import com.branera.branera.model.ca.Domain

/**
 * weight is read through StringToDoubleDeserializer instead of default number handling. Every
 * field is nullable and defaults to null, so callers must handle any absent key.
 */
data class ExamResult(
        @get:JsonProperty("score")
        var score: Double? = null,
        @get:JsonProperty("passed")
        var passed: Boolean? = null,
        @get:JsonProperty("id")
        var id: Int? = null,
        @get:JsonProperty("name")
        var name: String? = null,
        @get:JsonProperty("weight")
        @get:JsonDeserialize(using = StringToDoubleDeserializer::class)
        var weight: Double? = null,
        @get:JsonProperty("domain")
        var domain: Domain? = null,
        @get:JsonProperty("quiz_service")
        var quizService: ExamQuizService? = null
)
