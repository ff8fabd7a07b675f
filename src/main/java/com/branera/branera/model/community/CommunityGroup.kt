/*
 * Holds one community group as Jackson reads it from JSON, with each property bound to its JSON
 * key and every field defaulting to null when its key is absent. The createdAt, updatedAt,
 * deletedAt and recentActivity timestamps arrive as strings and become Joda DateTime values
 * through StringToDateTimeDeserializer. The nested options, member and stats objects bind to their
 * own model classes.
 */
package com.branera.branera.model.community

import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.databind.annotation.JsonDeserialize
import com.branera.core.json.deserialize.StringToDateTimeDeserializer
import org.joda.time.DateTime

/**
 * The JSON key options fills groupOptions, and member holds a single CommunityMember rather than a
 * list. Every other field name matches its key.
 */
data class CommunityGroup(@JsonProperty("id")
                          var id: Int? = null,

                          @JsonProperty("createdByMemberId")
                          var createdByMemberId: Int? = null,

                          @JsonProperty("name")
                          var name: String? = null,

                          @JsonProperty("description")
                          var description: String? = null,

                          @JsonProperty("createdAt")
                          @JsonDeserialize(using = StringToDateTimeDeserializer::class)
                          var createdAt: DateTime? = null,

                          @JsonProperty("updatedAt")
                          @JsonDeserialize(using = StringToDateTimeDeserializer::class)
                          var updatedAt: DateTime? = null,

                          @JsonProperty("deletedAt")
                          @JsonDeserialize(using = StringToDateTimeDeserializer::class)
                          var deletedAt: DateTime? = null,

                          @JsonProperty("options")
                          var groupOptions: CommunityGroupOptions? = null,

                          @JsonProperty("member")
                          var member: CommunityMember? = null,

                          @JsonProperty("recentActivity")
                          @JsonDeserialize(using = StringToDateTimeDeserializer::class)
                          var recentActivity: DateTime? = null,

                          @JsonProperty("stats")
                          var stats: CommunityGroupStats? = null)
