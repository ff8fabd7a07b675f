package com.branera.core.json.deserialize

import androidx.annotation.Keep
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.databind.DeserializationContext
import com.fasterxml.jackson.databind.JsonDeserializer
import q.b.a.b

@Keep
class DoubleToDateTimeDeserializer : JsonDeserializer<b>() {

    override fun deserialize(parser: JsonParser?, context: DeserializationContext?): b {
        val value = b.x0()
        return value
    }
}
