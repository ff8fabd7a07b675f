/*
 * Lists the display states of an exam question, each pairing a string value with a drawable icon;
 * lookup by value falls back to NONE.
 */
package com.branera.branera.model.ca.exam

import com.branera.branera.R

enum class ExamQuestionStatus(val value: String,
                              val imageResId: Int) {
    ACTIVE("active", R.drawable.ic_circle_active_black),
    ANSWERED("answered", R.drawable.ic_check),
    WARNING("alert", R.drawable.ic_warning),
    SKIPPED("skipped", R.drawable.ic_flag_black),
    NONE("none", R.drawable.ic_close_black);

    companion object {
        /**
         * Matching is exact and case-sensitive, so "Active" or any unknown string yields NONE.
         */
        fun getFromValue(value: String): ExamQuestionStatus {
            values().forEach {
                if (it.value == value) {
                    return it
                }
            }

            return NONE
        }
    }
}
