/*
 * Holds one thread's community settings as Jackson maps them to and from JSON. The getter
 * annotations fix each JSON key. lastMessagedAt is read from a string into a Joda DateTime by a
 * custom deserializer.
 */
package com.branera.branera.model.community

import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.databind.annotation.JsonDeserialize
import com.branera.core.json.deserialize.StringToDateTimeDeserializer

import org.joda.time.DateTime

/**
 * Every parameter has a default, so Kotlin also generates a no-argument constructor. A key missing
 * from the JSON keeps its default: false for the flags and null for the ids, counts and timestamp.
 */
data class CommunityThreadOptions(
    @get:JsonProperty("id")
    var id: Int? = null,

    @get:JsonProperty("threadId")
    var threadId: Int? = null,

    @get:JsonProperty("visible")
    var visible: Boolean = false,

    @get:JsonProperty("announcement")
    var announcement: Boolean = false,

    @get:JsonProperty("achievement")
    var achievement: Boolean = false,

    @get:JsonProperty("gagged")
    var gagged: Boolean = false,

    @get:JsonProperty("sticky")
    var sticky: Boolean = false,

    @get:JsonDeserialize(using = StringToDateTimeDeserializer::class)
    @get:JsonProperty("lastMessagedAt")
    var lastMessagedAt: DateTime? = null,

    @get:JsonProperty("replyCount")
    var replyCount: Int? = null,

    @get:JsonProperty("closedMessages")
    var closedMessages: Boolean = false,

    @get:JsonProperty("laCourseId")
    var laCourseId: Int? = null,

    @get:JsonProperty("attentionFlag")
    var attentionFlag: Boolean = false,

    @get:JsonProperty("guide")
    var guide: Boolean = false,

    @get:JsonProperty("difficultyLevel")
    var difficultyLevel: Int? = null,

    @get:JsonProperty("categoryId")
    var categoryId: Int? = null
)
