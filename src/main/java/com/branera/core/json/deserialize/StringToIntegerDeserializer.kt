/*
 * Jackson deserializer that reads the field as text and parses it as an Int, so quoted numbers
 * such as "42" become numbers.
 */
package com.branera.core.json.deserialize

import androidx.annotation.Keep
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.databind.DeserializationContext
import com.fasterxml.jackson.databind.JsonDeserializer

@Keep
class StringToIntegerDeserializer : JsonDeserializer<Int>() {

    override fun deserialize(parser: JsonParser?, context: DeserializationContext?): Int {
        val value = parser?.readValueAs(String::class.java) ?: ""
        // Non-numeric text, a null parser or a value beyond Int range such as "3000000000" yields
        // 0.
        return value.toIntOrNull() ?: 0
    }
}
