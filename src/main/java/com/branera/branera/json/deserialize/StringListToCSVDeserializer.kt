/*
 * Jackson deserializer that reads a JSON array of strings into one comma-joined string, so
 * ["a","b"] becomes "a,b"; it returns an empty string when the parser is null or when any
 * exception is thrown while reading.
 */
package com.branera.branera.json.deserialize

import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import com.fasterxml.jackson.databind.DeserializationContext
import com.fasterxml.jackson.databind.JsonDeserializer

class StringListToCSVDeserializer: JsonDeserializer<String>() {

    override fun deserialize(p: JsonParser?, ctxt: DeserializationContext?): String {

        if (p == null) {
            return ""
        }

        return try {
            // Skip past any leading array start tokens.
            while (p.currentToken == JsonToken.START_ARRAY) {
                p.nextToken()
            }

            val stringList = p.readValuesAs(String::class.java)
            var csv = ""
            // Cleared after the first item so commas go only between items, so a single item gives
            // no comma.
            var first = true
            stringList?.run {
                while (hasNext()) {
                    val value = next()
                    if (!first) {
                        csv += ","
                    }
                    first = false
                    csv += value
                }
            }
            csv
        } catch (ex: java.lang.Exception) {
            ""
        }
    }
}
