/*
 * Maps the content type text in JSON to enum constants and back, using each constant's type string
 * in both directions.
 */
package com.branera.branera.model

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonValue

enum class ContentType(@get:JsonValue val type: String) {
    COURSE("Course"),
    LEARNING_ACTIVITY("Live Environment Learning Activity"),
    PRACTICE_EXAM("Practice Exam Challenge"),
    UNKNOWN("Unknown");

    companion object {

        @JvmStatic
        @JsonCreator
        fun getFromValue(value: String?): ContentType {
            // Matching ignores case, so "course" gives COURSE. A null value or any unlisted text
            // falls back to UNKNOWN.
            return values().firstOrNull { it.type.equals(value, ignoreCase = true) } ?: UNKNOWN
        }
    }
}
