package com.branera.branera.model.ca

import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.annotation.JsonValue

/**
 * Difficulty of a lab, serialized by its numeric value.
 * Unknown or missing values fall back to [BEGINNER].
 */
enum class LabDifficulty(
        @get:JsonValue
        val value: Int,
        @get:JsonIgnore
        val textValue: String) {
    BEGINNER(1, "Beginner"),
    INTERMEDIATE(2, "Intermediate"),
    ADVANCED(3, "Advanced"),
    SUPER(4, "Super Tough"),
    IMPOSSIBLE(5, "Rocket Science");

    companion object {
        /**
         * Lets Java callers use LabDifficulty.getNullableFromValue without going through
         * Companion.
         */
        @JvmStatic
        fun getNullableFromValue(value: Int?): LabDifficulty {
            values().forEach {
                if (it.value == value)
                    return it
            }
            // Null or out-of-range numbers, such as 0 or 6, return BEGINNER, so the result is
            // never null.
            return BEGINNER
        }
    }

}
