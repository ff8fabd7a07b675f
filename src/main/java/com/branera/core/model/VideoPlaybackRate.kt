/*
 * Lists seven playback speeds, each pairing a float multiplier with a display label, and maps
 * either form back to an entry, falling back to NORMAL when nothing matches.
 */
package com.branera.core.model

import kotlin.text.equals

enum class VideoPlaybackRate(val rate: Float, val value: String) {
    HALF(0.5f, "x0.50"),
    THREE_QUARTERS(0.75f, "x0.75"),
    NORMAL(1.0f, "x1.00"),
    FIVE_QUARTERS(1.25f, "x1.25"),
    SIX_QUARTERS(1.5f, "x1.50"),
    SEVEN_QUARTERS(1.75f, "x1.75"),
    DOUBLE(2.0f, "x2.00");

    /**
     * Cycles in declaration order and wraps around: DOUBLE has ordinal 6, (6 + 1) % 7 = 0, so its
     * next is HALF.
     */
    val next: VideoPlaybackRate
        get() {
            val nextOrdinal = (this.ordinal + 1) % VideoPlaybackRate.values().size
            return VideoPlaybackRate.values()[nextOrdinal]
        }

    companion object {
        /**
         * Compares floats exactly, so 1.3f matches no entry and yields NORMAL.
         */
        fun getFromRate(rate: Float): VideoPlaybackRate {
            return VideoPlaybackRate.values().firstOrNull { it.rate == rate } ?: NORMAL
        }

        /**
         * Ignores case, so "X1.50" resolves to SIX_QUARTERS.
         */
        fun getFromValue(value: String): VideoPlaybackRate {
            return VideoPlaybackRate.values().firstOrNull {
                it.value.equals(value, ignoreCase = true)
            } ?: NORMAL
        }
    }
}
