package com.branera.core.json.deserialize

import androidx.annotation.Keep
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.databind.DeserializationContext
import com.fasterxml.jackson.databind.JsonDeserializer
import q.b.a.b

@Keep
class StringToDateTimeDeserializer : JsonDeserializer<b>() {

    private fun maybeParseEpoch(l: Long?): b? {
        return try {
            if (l == null) {
                null
            } else {
                // The integer is multiplied by 1000 first, e.g. "1700000000" becomes
                // b(1700000000000); Long multiplication wraps on overflow without throwing.
                b(l * 1000)
            }
        } catch (ex: java.lang.Exception) {
            null
        }
    }

    private fun maybeParseISO(s: String): b? {
        return try {
            b.A0(s)
        } catch (ex: java.lang.Exception) {
            null
        }
    }

    override fun deserialize(parser: JsonParser?, context: DeserializationContext?): b {
        val value = parser?.readValueAs(String::class.java) ?: ""

        // ISO text is tried first, then a plain integer, then b.x0() as the fallback, so
        // unparseable input never throws.
        return maybeParseISO(value) ?: maybeParseEpoch(value.toLongOrNull()) ?: b.x0()
    }
}
