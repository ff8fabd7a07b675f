/*
 * Holds one graded quiz attempt for an exam as exchanged in JSON. The completion time is read
 * through StringToDateTimeDeserializer into a Joda DateTime, and the per-question grades are kept
 * in a list.
 */
package com.branera.branera.model.ca.exam

import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.databind.annotation.JsonDeserialize
import com.branera.core.json.deserialize.StringToDateTimeDeserializer
import org.joda.time.DateTime

/**
 * correctedAnswers maps to the correctAnswers key. examGradedQuestions starts as an empty mutable
 * list when gradedQuestions is absent.
 */
data class ExamQuizService(
        @get: JsonProperty("id")
        var id: String? = null,
        @get: JsonProperty("examId")
        var examId: String? = null,
        @get: JsonProperty("correctAnswers")
        var correctedAnswers: Int? = null,
        @get: JsonProperty("userId")
        var userId: String? = null,
        @get: JsonProperty("completedAt")
        @get: JsonDeserialize(using = StringToDateTimeDeserializer::class)
        var completedAt: DateTime? = null,
        @get: JsonProperty("gradedQuestions")
        var examGradedQuestions: MutableList<ExamGradedQuestion> = mutableListOf()
)
