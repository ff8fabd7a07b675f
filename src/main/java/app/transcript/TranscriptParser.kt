/*
 * Declares the contract for reading a video's transcript from a stream, plus a mutable range type
 * that turns a cue timing line into start and end seconds. TranscriptTimestamp.parse splits the
 * line on spaces and hands each time to parseSeconds, which splits on colons and adds up the
 * companion helpers' results.
 */
package app.transcript

import java.io.InputStream

interface TranscriptParser
{
    // Nothing is returned, so an implementation must store or publish what it reads itself.
    fun parse(videoID: String?, stream: InputStream?)

    data class TranscriptTimestamp(var timestampStart: Double = 0.0, var timestampEnd: Double = 0.0)
    {
        companion object
        {
            const val HOURS_INDEX = 0
            const val MINUTES_INDEX = 1
            const val SECONDS_INDEX = 2

            const val START_INDEX = 0
            // These index the space-split timing line, so "00:00:01.000 --> 00:00:04.000" gives
            // start at 0 and end at 2, skipping the arrow.
            const val END_INDEX = 2

            const val HOURS_MULTIPLIER = 3600
            const val MINUTES_MULIPLIER = 60

            // Each of these helpers turns a null or non-numeric field into 0.0 instead of failing.
            fun hoursToAngle(hoursInput: String?): Double
            {
                val hours = hoursInput?.toDoubleOrNull() ?: 0.0
                return hours * HOURS_MULTIPLIER
            }

            fun minutesToSeconds(minutesInput: String?): Double
            {
                val minutes = minutesInput?.toDoubleOrNull() ?: 0.0
                return minutes * MINUTES_MULIPLIER
            }

            fun parseSecondsValue(secondsInput: String?): Double
            {
                return secondsInput?.toDoubleOrNull() ?: 0.0
            }
        }

        fun parseSeconds(time: String?): Double
        {
            // Fields are read left to right as hours, minutes, seconds; two fields have no hours. So "01:02:03.5" gives 3600
            // + 120 + 3.5 = 3723.5, while "02:03" is read as 2 minutes 3 seconds.
            val fields = time?.split(":") ?: return 0.0
            val timeStrings = if (fields.size == 2) listOf<String?>(null) + fields else fields
            return hoursToAngle(timeStrings.getOrNull(HOURS_INDEX)) +
                   minutesToSeconds(timeStrings.getOrNull(MINUTES_INDEX)) +
                   parseSecondsValue(timeStrings.getOrNull(SECONDS_INDEX))
        }

        fun parse(time: String) : TranscriptTimestamp
        {
            val timeStrings = time.split(" ")
            timestampStart = parseSeconds(timeStrings.getOrNull(START_INDEX))
            timestampEnd = parseSeconds(timeStrings.getOrNull(END_INDEX))

            // Both fields are overwritten in place, and the same instance is returned for
            // chaining.
            return this
        }
    }
}
