/*
 * Models four mastery levels of a note card, each with an image and text resource. It moves a card
 * one level up or down after an answer, clamped to the ends of the scale.
 */
package com.branera.branera.model

import com.branera.branera.R

enum class NoteCardMastery(val value: Int, val associatedImage: Int, val associatedText: Int) {
    New(
            0,
            R.drawable.ic_notecard_master_level_new,
            R.string.content_notecard_detail_level_new),
    Familiar(
            1,
            R.drawable.ic_notecard_master_level_familiar,
            R.string.content_notecard_detail_level_familiar),
    Mastering(
            2,
            R.drawable.ic_notecard_master_level_mastering,
            R.string.content_notecard_detail_level_mastering),
    Learned(
            3,
            R.drawable.ic_notecard_master_level_learned,
            R.string.content_notecard_detail_level_learned);

    companion object {
        /**
         * Indexes values() by value, which works only while each value equals its ordinal.
         */
        fun getFromAnsweredNoteCard(current: NoteCardMastery, gotRight: Boolean) : NoteCardMastery {
            // Answering Learned (3) right gives 4, clamped to 3; answering New (0) wrong gives -1,
            // clamped to 0.
            var index = current.value + if (gotRight) 1 else -1
            if (index < New.value) index = New.value
            else if (index >= values().size) index = values().size - 1
            return NoteCardMastery.values()[index]
        }

        fun getFromValue(value: Int): NoteCardMastery {
            // Any unmatched integer falls back to New.
            return NoteCardMastery.values().firstOrNull { it.value == value } ?: New
        }
    }
}
