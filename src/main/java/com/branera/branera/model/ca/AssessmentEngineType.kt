/*
 * Maps an assessment engine's display label to and from JSON: the label is written out, and
 * incoming text resolves to a constant.
 */
package com.branera.branera.model.ca

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonValue

enum class AssessmentEngineType(
        @get:JsonValue
        val value: String
) {
    PRACTICE_EXAM("Practice Exam"),
    LIVE_ENVIRONMENT("Live Environment"),
    VIDEO("Video"),
    GAME("Game"),
    COURSE("Course"),
    UNKNOWN("Unknown");

    companion object {
        @JvmStatic
        @JsonCreator
        fun getFromValue(value: String?): AssessmentEngineType {
            // Matching ignores case, so "video" gives VIDEO; null or unmatched text yields UNKNOWN
            // instead of failing.
            return values()
                    .filter { it.value.equals(value, true) }
                    .firstOrNull() ?: UNKNOWN
        }
    }
}
