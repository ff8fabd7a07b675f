/*
 * Maps one link entry of a user profile to and from JSON, nesting its link type under the "link"
 * key.
 */
package com.branera.core.model.profile

import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.databind.annotation.JsonDeserialize
import com.branera.core.json.deserialize.StringToDateTimeDeserializer
import org.joda.time.DateTime

/**
 * userUuid carries the owning user only in memory, since its ignored getter keeps it out of JSON;
 * both timestamps are read from strings through StringToDateTimeDeserializer.
 */
data class UserLink(
    @get:JsonIgnore
    var userUuid: String? = null,

    @get:JsonProperty("id")
    var id: String? = null,

    @get:JsonProperty("link_url")
    var linkUrl: String? = null,

    @get:JsonProperty("created_at")
    @get:JsonDeserialize(using = StringToDateTimeDeserializer::class)
    var createdAt: DateTime? = null,

    @get:JsonProperty("updated_at")
    @get:JsonDeserialize(using = StringToDateTimeDeserializer::class)
    var updatedAt: DateTime? = null,

    @get:JsonProperty("link")
    var linkType: UserLinkType? = null
)
