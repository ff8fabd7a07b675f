/*
 * Maps stored state strings to enum constants, ignoring case and falling back to UNKNOWN.
 */
package com.branera.core.model

enum class SavedItemState(val value: String) {
    QUEUED("queued"),
    DOWNLOADING("downloading"),
    DOWNLOADED("downloaded"),
    UNKNOWN("unknown");

    companion object {
        fun getFromValue(value: String): SavedItemState {
            // E.g. "Downloaded" matches DOWNLOADED; the first match is used.
            val result = values().filter { it.value.equals(value, true) }
            return if (result.isNotEmpty()) result[0] else UNKNOWN
        }
    }
}
