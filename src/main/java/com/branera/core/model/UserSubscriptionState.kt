/*
 * Models subscription levels ordered by id, each with a server tag, login and paid-content rights
 * and an analytics label. Lookups by id or by tag list fall back to Inactive.
 */
package com.branera.core.model

import android.text.TextUtils
import androidx.annotation.Keep

@Keep
enum class UserSubscriptionState(val id: Int, val tag: String, val canLogin: Boolean, val canAccessPaidContent: Boolean, val analyticsValue: String) {

    Inactive(0, "", false, false, "Free"),

    Free(1, "LAFree", true, false, "Free"),

    Trial(2, "LATrial", true, true, "Paid"),

    Microsoft(3, "LAMicrosoft", true, true, "Paid"),

    Active(4, "LASubscriber", true, true, "Paid"),

    Admin(5, "LAAdmin", true, true, "Paid");

    companion object {
        /**
         * Null or unmatched ids give Inactive.
         */
        fun getFromId(id: Int?) = values().firstOrNull { it.id == id } ?: Inactive

        // Checks from the highest state down, so the most privileged matching tag wins
        fun getProperStateFrom(states: List<String>?): UserSubscriptionState {
            if (states == null || states.isEmpty()) {
                return Inactive
            }
            // E.g. ["LAFree", "latrial"] returns Trial, because Trial is checked before Free.
            values().reversed().forEach { state ->
                if (states.any { !TextUtils.isEmpty(it) && state.tag.equals(it, true) }) {
                    return state
                }
            }

            return Inactive
        }
    }
}
