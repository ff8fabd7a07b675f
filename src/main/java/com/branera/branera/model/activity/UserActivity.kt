/*
 * Carries one user activity record between JSON and code: who did it, which verb and noun by
 * numeric id, the remote item, and its timestamps parsed into Joda DateTime.
 */
package com.branera.branera.model.activity

import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.databind.annotation.JsonDeserialize
import com.branera.core.json.deserialize.StringToDateTimeDeserializer
import org.joda.time.DateTime

/**
 * Every field is nullable and defaults to null; some JSON names differ from the field names, with
 * uuid filling userUuid and remoteNoun filling remoteId.
 */
data class UserActivity(

    @get:JsonProperty("id")
    var id: Int? = null,

    @get:JsonProperty("uuid")
    var userUuid: String? = null,

    @get:JsonProperty("verb_id")
    var verb: ActivityVerb? = null,

    @get:JsonProperty("noun_id")
    var noun: ActivityNoun? = null,

    @get:JsonProperty("remoteNoun")
    var remoteId: String? = null,

    @get:JsonProperty("created_at")
    @get:JsonDeserialize(using = StringToDateTimeDeserializer::class)
    var createdAt: DateTime? = null,

    @get:JsonProperty("updated_at")
    @get:JsonDeserialize(using = StringToDateTimeDeserializer::class)
    var updatedAt: DateTime? = null,

    @get:JsonProperty("deleted_at")
    @get:JsonDeserialize(using = StringToDateTimeDeserializer::class)
    var deletedAt: DateTime? = null,

    @get:JsonProperty("readable")
    var readable: String? = null

)
