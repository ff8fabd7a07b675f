/*
 * Holds a member's subscription to a community group as read from JSON: raw ids, the embedded
 * group and member objects, and timestamps parsed from strings into Joda DateTime values. Every
 * property is nullable and defaults to null, so JSON lacking any key still maps to an instance.
 */
package com.branera.branera.model.community

import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.databind.annotation.JsonDeserialize
import com.branera.core.json.deserialize.StringToDateTimeDeserializer
import org.joda.time.DateTime

/**
 * The JSON key memberId binds to createdByMemberId and member binds to communityMember, so
 * renaming those properties must leave their JsonProperty strings intact.
 */
data class CommunitySubscription(
        @get:JsonProperty("id")                 var id: Int? = null,
        @get:JsonProperty("communityGroupId")   var communityGroupId: Int? = null,
        @get:JsonProperty("memberId")           var createdByMemberId: Int? = null,
        @get:JsonProperty("createdAt")
        @get:JsonDeserialize(using = StringToDateTimeDeserializer::class)
                                                var createdAt: DateTime? = null,
        @get:JsonProperty("updatedAt")
        @get:JsonDeserialize(using = StringToDateTimeDeserializer::class)
                                                var updatedAt: DateTime? = null,
        @get:JsonProperty("deletedAt")
        @get:JsonDeserialize(using = StringToDateTimeDeserializer::class)
                                                var deletedAt: DateTime? = null,
        @get:JsonProperty("communityGroup")     var communityGroup: CommunityGroup? = null,
        @get:JsonProperty("member")             var communityMember: CommunityMember? = null
)
