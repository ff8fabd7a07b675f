/*
 * Maps rating category strings to enum constants, and Jackson writes each constant as its value
 * string.
 */
package com.branera.core.model.ratings

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonValue

enum class CoreRatingsCategory(@get:JsonValue val value: String, val color: Int, val nameRes: Int, val backgroundRes: Int) {
    LA_COURSE(value = "LA-course", color = 0, nameRes = 0, backgroundRes = 0),
    UNKNOWN(value = "Unknown", color = 0, nameRes = 0, backgroundRes = 0);

    companion object {
        /**
         * The match ignores case, so "la-course" gives LA_COURSE, and any other string gives
         * UNKNOWN instead of failing.
         */
        @JvmStatic
        @JsonCreator
        fun getFromValue(value: String) = values().find { it.value.equals(value, true) } ?: UNKNOWN
    }
}
