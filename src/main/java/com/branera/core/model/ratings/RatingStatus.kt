/*
 * Represents a user's vote and the toggle rules for changing it, with each state carrying its JSON
 * integer, color, icon and analytics label.
 */
package com.branera.core.model.ratings

import com.fasterxml.jackson.annotation.JsonCreator
import com.branera.branera.R

enum class RatingStatus(val intValue: Int, val colorRes: Int, val drawableRes: Int, val analyticsValue: String) {
    POSITIVE(intValue = 1, colorRes = R.color.learning_center_green, drawableRes = R.drawable.ic_thumbs_up_white, analyticsValue = "rating_positive"),
    NEGATIVE(intValue = -1, colorRes = R.color.learning_center_red, drawableRes = R.drawable.ic_thumbs_down_white, analyticsValue = "rating_negative"),
    NEUTRAL(intValue = 0, colorRes = R.color.colorDarkerGray, drawableRes = R.drawable.ic_thumbs_rating, analyticsValue = "rating_neutral");

    /**
     * Repeating the current vote clears it, so POSITIVE.applyNewRating(POSITIVE) gives NEUTRAL and
     * NEGATIVE.applyNewRating(POSITIVE) gives POSITIVE; passing NEUTRAL keeps the state.
     */
    fun applyNewRating(status: RatingStatus): RatingStatus = when (status) {
        POSITIVE -> upvote()
        NEGATIVE -> downvote()
        else -> this
    }

    fun upvote(): RatingStatus = if (this == POSITIVE) NEUTRAL else POSITIVE

    fun downvote(): RatingStatus = if (this == NEGATIVE) NEUTRAL else NEGATIVE

    companion object {
        /**
         * Null, or any integer other than 1, -1 or 0, deserializes to NEUTRAL.
         */
        @JvmStatic
        @JsonCreator
        fun getFromValue(value: Int?) = values().find { (it.intValue == value) } ?: NEUTRAL
    }

}
