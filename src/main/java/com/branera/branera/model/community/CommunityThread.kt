/*
 * Models a discussion thread in a community group as read from JSON: header and description text,
 * type id, message count, creator and last editor ids, nested options and member objects, and
 * created, updated and deleted times parsed by StringToDateTimeDeserializer. All properties are
 * nullable with null defaults.
 */
package com.branera.branera.model.community

import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.databind.annotation.JsonDeserialize
import com.branera.core.json.deserialize.StringToDateTimeDeserializer
import org.joda.time.DateTime

/**
 * Some Kotlin names differ from their JSON keys: createdBy fills createdByMemberId and
 * lastEditedBy fills lastEditedByMemberId. A renamed property keeps its binding only while its
 * JsonProperty string stays the same.
 */
data class CommunityThread(
        @get:JsonProperty("id") var id: Int? = null,
        @get:JsonProperty("communityGroupId") var communityGroupId: Int? = null,
        @get:JsonProperty("createdBy") var createdByMemberId: Int? = null,
        @get:JsonProperty("threadTypeId") var threadTypeId: Int? = null,
        @get:JsonProperty("header") var header: String? = null,
        @get:JsonProperty("description") var description: String? = null,
        @get:JsonProperty("lastEditedBy") var lastEditedByMemberId: Int? = null,
        @get:JsonProperty("messageCount") var messageCount: Int? = null,
        @get:JsonProperty("createdAt")
        @get:JsonDeserialize(using = StringToDateTimeDeserializer::class)
        var createdAt: DateTime? = null,
        @get:JsonProperty("updatedAt")
        @get:JsonDeserialize(using = StringToDateTimeDeserializer::class)
        var updatedAt: DateTime? = null,
        @get:JsonProperty("deletedAt")
        @get:JsonDeserialize(using = StringToDateTimeDeserializer::class)
        var deletedAt: DateTime? = null,
        @get:JsonProperty("options") var options: CommunityThreadOptions? = null,
        @get:JsonProperty("member") var member: CommunityMember? = null
)
