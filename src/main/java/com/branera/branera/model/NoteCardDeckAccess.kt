/*
 * Maps a deck's access level to and from its JSON string, an ordinal-based integer id and a string
 * resource for display. Both lookups fall back to UNKNOWN rather than failing.
 */
package com.branera.branera.model

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonValue
import com.branera.branera.R

/**
 * value is what Jackson writes for the enum; readableValue is a string resource id, and OTHER and
 * UNKNOWN share one.
 */
enum class NoteCardDeckAccess(@get:JsonValue val value: String, val readableValue: Int) {
    SELF("self", R.string.content_notecard_list_personal_decks),
    INSTRUCTOR("instructor", R.string.content_notecard_list_instructor_decks),
    OTHER("other", R.string.content_notecard_list_popular_decks),
    UNKNOWN("unknown", R.string.content_notecard_list_popular_decks);

    /**
     * Equals declaration order, so reordering the entries changes every stored id.
     */
    val id : Int
        get() = this.ordinal

    companion object {
        /**
         * Linear scan over the entries: 2 gives OTHER, while null or 7 gives UNKNOWN.
         */
        fun getFromId(value: Int?): NoteCardDeckAccess {
            if(value == null) return NoteCardDeckAccess.UNKNOWN
            values().forEach {
                if (it.id == value) return it
            }
            return NoteCardDeckAccess.UNKNOWN
        }

        @JvmStatic
        @JsonCreator
        fun getFromValue(value: String?): NoteCardDeckAccess {
            if(value == null) return NoteCardDeckAccess.UNKNOWN
            values().forEach {
                if (it.value.equals(value, true)) {
                    return it
                }
            }
            return NoteCardDeckAccess.UNKNOWN
        }
    }

}
