/*
 * Converts a stream mode to and from an ordinal-based integer.
 */
package com.branera.branera.model

enum class StreamMode {
    LOCAL_STREAM, REMOTE_STREAM;

    val value: Int
        get() = this.ordinal

    companion object {

        fun getFromValue(value: Int): StreamMode {
            // Any nonzero input, including negatives, gives REMOTE_STREAM.
            return if (value == 0) LOCAL_STREAM else REMOTE_STREAM
        }
    }
}
