/*
 * Jackson deserializer that reads the field as text and turns it into a Boolean, which is true
 * only for the word "completed" in any letter case.
 */
package com.branera.core.json.deserialize

import androidx.annotation.Keep
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.databind.DeserializationContext
import com.fasterxml.jackson.databind.JsonDeserializer

@Keep
class StringToCompletedDeserializer : JsonDeserializer<Boolean>() {

    override fun deserialize(parser: JsonParser?, context: DeserializationContext?): Boolean {
        val value = parser?.readValueAs(String::class.java) ?: ""
        // A null parser gives the empty string and so false; "Completed" or "COMPLETED" give true,
        // while "complete" gives false.
        return value.equals("completed", true)
    }
}
