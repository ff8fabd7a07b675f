/*
 * Models a single server test tied to a lab task, read from JSON with renamed keys and Joda
 * DateTime timestamps parsed from strings by a custom deserializer.
 */
package com.branera.branera.model.ca

import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.databind.annotation.JsonDeserialize
import com.branera.core.json.deserialize.StringToDateTimeDeserializer

import org.joda.time.DateTime

/**
 * The name and notes keys fill title and description; variables carries JsonIgnore, so JSON
 * neither reads nor writes it and it stays null unless code sets it. Every field defaults to null,
 * so a partial payload still decodes.
 */
data class LabTaskTest (
        @get:JsonProperty("id")
        var id                      : Int?       = null,
        @get:JsonProperty("lab_task_id")
        var labTaskId               : Int?       = null,
        @get:JsonProperty("serverspec_test_id")
        var serverSpecTestId        : String?    = null,
        @get:JsonProperty("name")
        var title                   : String?    = null,
        @get:JsonIgnore
        var variables               : String?    = null,
        @get:JsonProperty("created_at")
        @get:JsonDeserialize(using = StringToDateTimeDeserializer::class)
        var createdAt               : DateTime?         = null,
        @get:JsonProperty("updated_at")
        @get:JsonDeserialize(using = StringToDateTimeDeserializer::class)
        var updatedAt               : DateTime?         = null,
        @get:JsonProperty("disabled")
        var disabled                : Boolean?   = null,
        @get:JsonProperty("notes")
        var description             : String?    = null,
        @get:JsonProperty("published")
        var published               : Boolean?   = null
)
