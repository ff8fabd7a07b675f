/*
 * Holds one downloadable item mapped from JSON by Jackson. The id and date values go through
 * custom deserializers into Int and a Joda DateTime, and download_link maps to downloadUrl. Every
 * property defaults to null, so a missing key leaves it null.
 */
package com.branera.branera.model

import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.databind.annotation.JsonDeserialize
import com.branera.core.json.deserialize.StringToDateTimeDeserializer
import com.branera.core.json.deserialize.StringToIntegerDeserializer
import org.joda.time.DateTime

data class LannoZa(
    @get:JsonProperty("id")
    @get:JsonDeserialize(using = StringToIntegerDeserializer::class)
    var id: Int? = null,
    @get:JsonProperty("title")
    var title: String? = null,
    @get:JsonProperty("body")
    var body: String? = null,
    @get:JsonProperty("download_link")
    var downloadUrl: String? = null,
    @get:JsonDeserialize(using = StringToDateTimeDeserializer::class)
    var date: DateTime? = null,
    @JsonIgnore
    var courseId: String? = null,
    @JsonIgnore
    var order: Int? = null
)
