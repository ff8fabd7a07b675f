/*
 * Jackson deserializer that reads the field as text and parses it as a Long, so quoted numbers
 * such as "42" become numbers.
 */
package com.branera.core.json.deserialize

import androidx.annotation.Keep
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.databind.DeserializationContext
import com.fasterxml.jackson.databind.JsonDeserializer

@Keep
class StringToLongDeserializer : JsonDeserializer<Long>() {

    override fun deserialize(parser: JsonParser?, context: DeserializationContext?): Long {
        val value = parser?.readValueAs(String::class.java) ?: ""
        // Non-numeric text, a null parser or a value beyond Long range yields 0.
        return value.toLongOrNull() ?: 0
    }
}
