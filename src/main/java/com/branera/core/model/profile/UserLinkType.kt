/*
 * Describes one kind of profile link, used as UserLink.linkType, with snake_case timestamp keys
 * converted into Joda DateTime values.
 */
package com.branera.core.model.profile

import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.databind.annotation.JsonDeserialize
import com.branera.core.json.deserialize.StringToDateTimeDeserializer
import org.joda.time.DateTime

/**
 * Every field defaults to null, so keys missing from the JSON stay null, and Jackson can build an
 * instance through the no-argument constructor.
 */
data class UserLinkType(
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
    var updatedAt: DateTime? = null
)
