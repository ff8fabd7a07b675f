/*
 * Jackson deserializer that reads the field as text and parses it as a Double, so numeric strings
 * such as "2.75" become numbers.
 */
package com.branera.core.json.deserialize

import androidx.annotation.Keep
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.databind.DeserializationContext
import com.fasterxml.jackson.databind.JsonDeserializer

@Keep
class StringToDoubleDeserializer : JsonDeserializer<Double>() {

    override fun deserialize(parser: JsonParser?, context: DeserializationContext?): Double {
        val value = parser?.readValueAs(String::class.java) ?: ""
        // Text that is not a number, such as "abc", or a null parser yields 0.0 instead of
        // throwing.
        return value.toDoubleOrNull() ?: 0.0
    }
}
