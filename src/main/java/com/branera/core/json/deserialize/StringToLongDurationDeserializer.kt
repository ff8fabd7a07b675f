/*
 * Jackson deserializer that reads a duration as text and returns it in seconds, accepting either
 * "h:m:s" form or a plain count of seconds, with 0 as the final fallback.
 */
package com.branera.core.json.deserialize

import androidx.annotation.Keep
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.databind.DeserializationContext
import com.fasterxml.jackson.databind.JsonDeserializer

@Keep
class StringToLongDurationDeserializer : JsonDeserializer<Long>() {


    /**
     * Fewer than three parts make split[1] or split[2] throw, which yields null, so "90" falls
     * through to the plain-seconds parse; parts that are not numbers count as 0, and any parts
     * after the third are ignored.
     */
    private fun attemptConvertHoursMinutesSeconds(value: String): Long? {
        return try {

            val split = value.split(":")
            val hours = split[0].toLongOrNull() ?: 0
            val minutes = split[1].toLongOrNull() ?: 0
            val seconds = split[2].toLongOrNull() ?: 0

            // For example "01:02:03" gives 1*3600 + 2*60 + 3 = 3723.
            hours * 60 * 60 + minutes * 60 + seconds

        } catch (ex: java.lang.Exception) {
            null
        }
    }

    private fun attemptConvertSeconds(value: String): Long? {
        return try {
            value.toLongOrNull()
        } catch (ex: java.lang.Exception) {
            null
        }
    }

    override fun deserialize(parser: JsonParser?, context: DeserializationContext?): Long {
        val value = parser?.readValueAs(String::class.java) ?: ""
        // The colon form is tried first; the empty string fails both parses and ends as 0.
        return attemptConvertHoursMinutesSeconds(value)
            ?: attemptConvertSeconds(value)
            ?: 0
    }
}
