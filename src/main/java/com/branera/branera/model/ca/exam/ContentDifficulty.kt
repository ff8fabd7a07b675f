/*
 * Maps difficulty strings from JSON to enum constants, each carrying a drawable for display.
 * Jackson writes a constant as its value string and reads one through getFromValue, which falls
 * back to UNKNOWN.
 */
package com.branera.branera.model.ca.exam

import android.util.Log
import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.annotation.JsonValue
import com.branera.branera.R

enum class ContentDifficulty(@get:JsonValue val value: String, @field:JsonIgnore val imageRes: Int) {
    BEGINNER("Beginner", R.drawable.ic_difficulty_beginner),
    INTERMEDIATE("Intermediate", R.drawable.ic_difficulty_intermediate),
    ADVANCED("Advanced", R.drawable.ic_difficulty_advanced),
    UNKNOWN("Unknown Difficulty", R.drawable.ic_warning);

    companion object {
        @JvmStatic
        @JsonCreator
        fun getFromValue(value: String?): ContentDifficulty {
            // Matching ignores case, so "beginner" gives BEGINNER. Null, blank or unmatched input
            // yields UNKNOWN, and only non-blank unmatched values are logged.
            return ContentDifficulty.values().filter { it.value.equals(value, true) }.firstOrNull()
                ?: if (!value.isNullOrBlank()) {
                    Log.i(ContentDifficulty::class.java.simpleName, "Encountered new difficulty [$value]")
                    ContentDifficulty.UNKNOWN
                }
                else ContentDifficulty.UNKNOWN
        }
    }
}
