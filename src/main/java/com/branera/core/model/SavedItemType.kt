/*
 * Lists saved item kinds, each with its stored string, a label resource and whether it appears in
 * stats. Lookup ignores case.
 */
package com.branera.core.model

import com.branera.branera.R

enum class SavedItemType(val value: String, val titleRes: Int, val displayForStats: Boolean) {
    VIDEO("video", R.string.storage_type_video, true),
    SUBTITLE("subtitle", R.string.storage_type_subtitle, false),
    QUIZ("quiz", R.string.storage_type_quiz, false),
    NOTECARD("notecard", R.string.storage_type_deck, true),
    LANNOZA("lannoza", R.string.storage_type_guide, true),
    UNKNOWN("unknown", R.string.storage_type_other, true);

    companion object {
        /**
         * A null or unmatched value matches no constant, so it yields UNKNOWN; e.g. "Quiz" gives
         * QUIZ.
         */
        fun getFromValue(value: String?): SavedItemType {
            val result = values().filter { it.value.equals(value, true) }
            return if (result.isNotEmpty()) result[0] else UNKNOWN
        }
    }
}
