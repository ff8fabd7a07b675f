/*
 * Converts question type strings to enum values and back for Jackson.
 */
package com.branera.branera.model.ca.exam

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonValue

enum class ExamQuestionType(@get:JsonValue val type: String) {
    SINGLE_ANSWER("single-answer"),
    MULTI_ANSWER("multi-answer"),
    UNKNOWN("unknown");

    companion object {
        @JvmStatic
        @JsonCreator
        fun getFromValue(value: String?): ExamQuestionType {
            // The comparison ignores case, so "Single-Answer" gives SINGLE_ANSWER; null or
            // unmatched input gives UNKNOWN.
            return values().filter { it.type.equals(value, ignoreCase = true) }.firstOrNull() ?: UNKNOWN
        }
    }
}
