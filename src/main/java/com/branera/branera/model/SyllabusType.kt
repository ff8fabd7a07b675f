/*
 * Names syllabus entry kinds by their JSON string; Jackson writes that string and reads it back
 * through getFromValue.
 */
package com.branera.branera.model

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonValue

enum class SyllabusType(@get:JsonValue val value: String) {

    META_DATA("meta_data"),
    HEADING("Heading"),

    GOAL("goal"),
    SECTION("section"),

    EXCERCISE("exercise"),

    LIVELAB("livelab"),

    QUIZ("quiz"),
    CA_ACTIVITY("ca_activity"),
    CA_PRACTICE_EXAM("ca_practice_exam"),
    CA_ASSESSMENT("ca_assessment"),

    /**
     * These two strings parse to their own constants, apart from CA_ACTIVITY and CA_PRACTICE_EXAM.
     */
    CA_ACTIVITY2("hands-on-lab"),
    CA_PRACTICE_EXAM2("live-environment-challenge"),

    /**
     * VIDEO is written to JSON as "lesson", not as "video".
     */
    VIDEO("lesson"),
    UNKNOWN("unknown");

    companion object {
        @JvmStatic
        @JsonCreator
        fun getFromValue(value: String?): SyllabusType {
            return values().filter { it.value.equals(value, true) }.firstOrNull() ?: UNKNOWN
        }
    }
}
