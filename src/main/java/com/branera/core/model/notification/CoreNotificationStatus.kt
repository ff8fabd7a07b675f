/*
 * Holds one notification status record that Jackson maps to and from JSON, binding each property
 * to a snake_case key and handling the three timestamps with StringToDateTimeDeserializer.
 */
package com.branera.core.model.notification

import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.databind.annotation.JsonDeserialize
import com.branera.core.json.deserialize.StringToDateTimeDeserializer
import org.joda.time.DateTime

/**
 * Every parameter defaults to null, so a no-argument constructor exists and any key missing from
 * the JSON leaves its field null.
 */
data class CoreNotificationStatus(
    @get:JsonProperty("id")
    var id: String? = null,

    @get:JsonProperty("name")
    var name: String? = null,

    @get:JsonProperty("description")
    var description: String? = null,

    @get:JsonProperty("deleted_at")
    @get:JsonDeserialize(using = StringToDateTimeDeserializer::class)
    var deletedAt: DateTime? = null,

    @get:JsonProperty("created_at")
    @get:JsonDeserialize(using = StringToDateTimeDeserializer::class)
    var createdAt: DateTime? = null,

    @get:JsonProperty("updated_at")
    @get:JsonDeserialize(using = StringToDateTimeDeserializer::class)
    var updatedAt: DateTime? = null,

    @get:JsonProperty("url")
    var url: String? = null
)
