/*
 * Maps a skill duration between its JSON string and an Android string resource used to display it.
 * The JSON string is a month count, such as "24" for TWO_YEARS. Serialization writes jsonValue,
 * and deserialization goes through getFromJsonValue.
 */
package com.branera.core.model.profile.skills

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonValue

import com.branera.branera.R

enum class SkillDuration(
        @JsonValue val jsonValue: String,
        val textRes: Int) {
    THREE_MONTHS("3", R.string.content_user_skill_duration_3_months),
    SIX_MONTHS("6", R.string.content_user_skill_duration_6_months),
    ONE_YEAR("12", R.string.content_user_skill_duration_1_years),
    TWO_YEARS("24", R.string.content_user_skill_duration_2_years),
    THREE_YEARS("36", R.string.content_user_skill_duration_3_years),
    FOUR_YEARS("48", R.string.content_user_skill_duration_4_years),
    FIVE_YEARS("60", R.string.content_user_skill_duration_5_years),
    SIX_YEARS("72", R.string.content_user_skill_duration_6_years),
    SEVEN_YEARS("84", R.string.content_user_skill_duration_7_years),
    EIGHT_YEARS("96", R.string.content_user_skill_duration_8_years),
    NINE_YEARS("108", R.string.content_user_skill_duration_9_years),
    TEN_OR_MORE_YEARS("120", R.string.content_user_skill_duration_10_years);

    companion object {
        @JvmStatic
        @JsonCreator
        fun getFromJsonValue(value: String): SkillDuration {
            for (level in values()) {
                if (level.jsonValue.equals(value, true)) {
                    return level
                }
            }
            return THREE_MONTHS
        }
    }
}
