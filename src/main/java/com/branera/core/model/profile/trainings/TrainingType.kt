package com.branera.core.model.profile.trainings

import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.databind.annotation.JsonDeserialize
import com.branera.core.json.deserialize.StringToDateTimeDeserializer
import org.joda.time.DateTime

/**
 * This represents a specific training in Linux Academy Ecosystem.
 */
data class TrainingType(

        @get:JsonProperty("id")
        var id: String? = null,

        @get:JsonProperty("name")
        var name: String? = null,

        @get:JsonProperty("description")
        var description: String? = null,

        @get:JsonProperty("created_at")
        @get:JsonDeserialize(using = StringToDateTimeDeserializer::class)
        var createdAt: DateTime? = null,

        @get:JsonProperty("updated_at")
        @get:JsonDeserialize(using = StringToDateTimeDeserializer::class)
        var updatedAt: DateTime? = null,

        @get:JsonProperty("deleted_at")
        @get:JsonDeserialize(using = StringToDateTimeDeserializer::class)
        var deletedAt: DateTime? = null,

        @get:JsonProperty("url")
        var url: String? = null


)
