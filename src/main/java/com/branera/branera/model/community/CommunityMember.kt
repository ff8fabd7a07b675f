/*
 * Models a community member read from JSON. The camelCase keys map onto the properties through
 * their getter annotations, and the three timestamps are read into Joda DateTime through
 * StringToDateTimeDeserializer. The profileImg key fills imageUrlPath, which comes from
 * ImageSource, while imageCachePath is kept out of JSON. Two setters also accept snake_case name
 * keys as fallbacks, and getNameToDisplay turns whichever identity fields are present into a
 * label.
 */
package com.branera.branera.model.community

import app.image.ImageSource
import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.databind.annotation.JsonDeserialize
import com.branera.core.json.deserialize.StringToDateTimeDeserializer
import org.joda.time.DateTime

data class CommunityMember(
    @get:JsonProperty("id") var id: Int? = null,
    @get:JsonProperty("uuid") var uuid: String? = null,
    @get:JsonProperty("displayName") var displayName: String? = null,
    @get:JsonProperty("firstName") var firstName: String? = null,
    @get:JsonProperty("lastName") var lastName: String? = null,
    @get:JsonProperty("isAdmin") var isAdmin: Boolean = false,
    @get:JsonProperty("reputation") var reputation: Double? = null,
    @get:JsonProperty("createdAt") @get:JsonDeserialize(using = StringToDateTimeDeserializer::class) var createdAt: DateTime? = null,
    @get:JsonProperty("updatedAt") @get:JsonDeserialize(using = StringToDateTimeDeserializer::class) var updatedAt: DateTime? = null,
    @get:JsonProperty("deletedAt") @get:JsonDeserialize(using = StringToDateTimeDeserializer::class) var deletedAt: DateTime? = null,
    @get:JsonProperty("profileImg") override var imageUrlPath: String? = null,

    @get:JsonProperty("subscriptions") var subscriptions: MutableList<CommunitySubscription> = ArrayList(),
    @JsonIgnore var imageCachePath: String? = null
) : ImageSource {
    /**
     * Reuses the uuid as the image key, so it is null whenever uuid is.
     */
    val imageId: String?
        get() = uuid

    // Snake-case alias; a null value leaves the current first name untouched.
    @JsonProperty("first_name")
    fun setExtraFirstName(firstName: String?) {
        if (firstName != null) this.firstName = firstName
    }

    // Snake-case alias; a null value leaves the current last name untouched.
    @JsonProperty("last_name")
    fun setExtraLastName(lastName: String?) {
        if (lastName != null) this.lastName = lastName
    }

    fun getNameToDisplay(): String {
        // Fallback order is a non-blank displayName, then the numeric id, then the uuid, then a
        // fixed placeholder; for example, displayName "  " with id 7 gives "user-7", because a
        // blank name counts as missing.
        return when {
            !displayName.isNullOrBlank() -> displayName!!
            id != null -> "user-$id"
            uuid != null -> "user-$uuid"
            else -> "????-????-????-????"
        }
    }
}
