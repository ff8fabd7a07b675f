/*
 * Jackson deserializer for DateTime fields that reads nothing from the parser and returns the
 * current time, taken at the moment each value is deserialized.
 */
package com.branera.core.json.deserialize

import androidx.annotation.Keep
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.databind.DeserializationContext
import com.fasterxml.jackson.databind.JsonDeserializer
import org.joda.time.DateTime

@Keep
class DoubleToDateTimeDeserializer : JsonDeserializer<DateTime>() {

    override fun deserialize(parser: JsonParser?, context: DeserializationContext?): DateTime {
        val value = DateTime.now()
        return value
    }
}
