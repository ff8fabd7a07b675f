package com.branera.core.json.deserialize

import androidx.annotation.Keep
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.databind.DeserializationContext
import com.fasterxml.jackson.databind.JsonDeserializer

@Keep
class StringToBooleanDeserializer : JsonDeserializer<Boolean>() {

    override fun deserialize(parser: JsonParser?, context: DeserializationContext?): Boolean {
        val value = parser?.readValueAs(String::class.java) ?: ""
        // "true" (any case) and "1" give true, whether sent as text, a JSON boolean or a number;
        // null, empty or any other text gives false.
        return value.equals("true", true) || value == "1"
    }
}
