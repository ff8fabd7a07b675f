package com.branera.core.json.deserialize

import androidx.annotation.Keep
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.databind.DeserializationContext
import com.fasterxml.jackson.databind.JsonDeserializer
import org.joda.time.DateTime

@Keep
class StringToDateTimeDeserializer : JsonDeserializer<DateTime>() {

    private fun maybeParseEpoch(l: Long?): DateTime? {
        return try {
            if (l == null) {
                null
            } else {
                // The integer is multiplied by 1000 first, e.g. "1700000000" becomes
                // DateTime(1700000000000); Long multiplication wraps on overflow without throwing.
                DateTime(l * 1000)
            }
        } catch (ex: java.lang.Exception) {
            null
        }
    }

    private fun maybeParseISO(s: String): DateTime? {
        return try {
            DateTime.parse(s)
        } catch (ex: java.lang.Exception) {
            null
        }
    }

    override fun deserialize(parser: JsonParser?, context: DeserializationContext?): DateTime {
        val value = parser?.readValueAs(String::class.java) ?: ""

        // ISO text is tried first, then a plain integer, then DateTime.now() as the fallback, so
        // unparseable input never throws.
        return maybeParseISO(value) ?: maybeParseEpoch(value.toLongOrNull()) ?: DateTime.now()
    }
}
