/*
 * Holds exam details read from JSON by Jackson, with each property tied to a snake_case key
 * through getter annotations and expires_at turned into a Joda DateTime by a custom deserializer.
 * Every property is nullable or defaults to an empty attempts list, so a response holding only an
 * error key still builds an object. isSuccessful separates such failed responses from real ones.
 */
package com.branera.branera.model.ca.exam

import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.databind.annotation.JsonDeserialize
import com.branera.core.json.deserialize.StringToDateTimeDeserializer
import com.branera.branera.model.ca.Assessment
import org.joda.time.DateTime

/**
 * Exam details; a failed request only carries the "error" field.
 */
data class ExamInfo(
        @get:JsonProperty("id")
        var id: Int? = null,

        @get:JsonProperty("expires_at")
        @get:JsonDeserialize(using = StringToDateTimeDeserializer::class)
        var expiresAt: DateTime? = null,

        @get:JsonProperty("status")
        var status: String? = null,

        @get:JsonProperty("instructions")
        var instructions: String? = null,

        @get:JsonProperty("test_taker_id")
        var testTakerId: Int? = null,

        @get:JsonProperty("hinting")
        var hinting: Boolean? = null,

        @get:JsonProperty("assessment")
        var assessment: Assessment? = null,

        @get:JsonProperty("attempts")
        var attempts: MutableList<ExamAttempt> = mutableListOf(),

        @get:JsonProperty("question_count")
        var questionCount: Int? = null,

        @get:JsonProperty("error")
        var error: String? = null
) {

    /**
     * Returns true if there is no error.
     */
    val isSuccessful: Boolean
        get() {
            // A missing error and one made only of whitespace, such as "  ", both count as
            // success.
            return error == null || error!!.isBlank()
        }

}
