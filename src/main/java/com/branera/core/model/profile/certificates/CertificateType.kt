/*
 * Holds one certificate type as read from and written to JSON. Snake_case keys map onto mutable
 * nullable properties, and the three timestamps are parsed into Joda DateTime values through
 * StringToDateTimeDeserializer.
 */
package com.branera.core.model.profile.certificates

import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.databind.annotation.JsonDeserialize
import com.branera.core.json.deserialize.StringToDateTimeDeserializer

import org.joda.time.DateTime

/**
 * Every property defaults to null, so Kotlin generates a no-argument constructor on the JVM and
 * any key missing from the payload stays null; as a data class, equality compares all seven
 * properties.
 */
data class CertificateType(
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
