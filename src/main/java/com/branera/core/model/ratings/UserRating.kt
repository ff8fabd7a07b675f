/*
 * Records one user's vote and optional comment on a given version of an entity, with timestamps
 * read through StringToDateTimeDeserializer.
 */
package com.branera.core.model.ratings

import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.databind.annotation.JsonDeserialize
import com.branera.core.json.deserialize.StringToDateTimeDeserializer

import org.joda.time.DateTime

/**
 * userUUID is read from and written to the JSON key createdBy.
 */
data class UserRating(@get:JsonProperty("createdBy") var userUUID: String? = null,
                      @get:JsonProperty("comment") var comment: String? = null,
                      @get:JsonProperty("entityId") var entityId: String? = null,
                      @get:JsonProperty("entityVersion") var entityVersion: Int? = null,
                      @get:JsonProperty("score") var score: Int? = null,
                      @get:JsonProperty("createdAt") @get:JsonDeserialize(using = StringToDateTimeDeserializer::class) var createdAt: DateTime? = null,
                      @get:JsonProperty("updatedAt") @get:JsonDeserialize(using = StringToDateTimeDeserializer::class) var updatedAt: DateTime? = null
) {
    /**
     * Joins user and entity into a key that is not written to JSON; a null part appears as the
     * text "null", so user u1 with no entityId gives "u1|null".
     */
    @get:JsonIgnore
    val uniqueObjectId: String
        get() = "$userUUID|$entityId"
}
