/*
 * Models one message in a thread as read from JSON, with the author and last editor given as
 * member ids and the timestamps read through StringToDateTimeDeserializer. The author can arrive
 * embedded under the member key, but lastEditedMember is excluded from JSON and stays null unless
 * code assigns it.
 */
package com.branera.branera.model.community

import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.databind.annotation.JsonDeserialize
import com.branera.core.json.deserialize.StringToDateTimeDeserializer
import org.joda.time.DateTime

data class CommunityMessage(
    @get:JsonProperty("id") var id: Int? = null,
    @get:JsonProperty("threadId") var threadId: Int? = null,
    @get:JsonProperty("createdBy") var createdByMemberId: Int? = null,
    @get:JsonProperty("text") var text: String? = null,
    @get:JsonProperty("lastEditedBy") var lastEditedByMemberId: Int? = null,
    @get:JsonProperty("createdAt") @get:JsonDeserialize(using = StringToDateTimeDeserializer::class) var createdAt: DateTime? = null,
    @get:JsonProperty("updatedAt") @get:JsonDeserialize(using = StringToDateTimeDeserializer::class) var updatedAt: DateTime? = null,
    @get:JsonProperty("deletedAt") @get:JsonDeserialize(using = StringToDateTimeDeserializer::class) var deletedAt: DateTime? = null,
    @get:JsonProperty("member") var member: CommunityMember? = null,
    @JsonIgnore var lastEditedMember: CommunityMember? = null
) {
    /**
     * Marks soft deletion: any deletedAt value flags the message as deleted, and JsonIgnore keeps
     * this derived flag out of serialized output.
     */
    @get:JsonIgnore
    val isDeleted: Boolean
        get() = deletedAt != null
}
