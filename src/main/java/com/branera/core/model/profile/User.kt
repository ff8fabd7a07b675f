/*
 * Holds one user profile as mutable, nullable fields that Jackson reads and writes under the
 * snake_case keys given on the getters. Every constructor parameter has a default, so an empty
 * User can be built and then filled field by field. The JSON key "id" goes into the string userId,
 * not the integer id, which is marked ignored along with imageCachePath. The key "user_id" fills
 * the same userId through altSetUserId, and imageId reads that value back.
 */
package com.branera.core.model.profile

import app.image.ImageSource
import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.annotation.JsonSetter

/**
 * Equality, hashCode and copy come from the data class and cover every constructor field,
 * including the ignored id and imageCachePath, so two users built from the same JSON can still
 * compare unequal.
 */
data class User(

        @get:JsonIgnore
        var id: Int? = null,

        @get:JsonProperty("username")
        var username: String? = null,

        @get:JsonProperty("first_name")
        var firstName: String? = null,

        @get:JsonProperty("last_name")
        var lastName: String? = null,

        @get:JsonProperty("email")
        var email: String? = null,

        @get:JsonProperty("address_1")
        var address1: String? = null,

        @get:JsonProperty("address_2")
        var address2: String? = null,

        @get:JsonProperty("city")
        var city: String? = null,

        @get:JsonProperty("state")
        var state: String? = null,

        @get:JsonProperty("zip")
        var zip: String? = null,

        @get:JsonProperty("country")
        var country: String? = null,

        @get:JsonProperty("phone")
        var phone: String? = null,

        @get:JsonProperty("title")
        var title: String? = null,

        @get:JsonProperty("bio")
        var bio: String? = null,

        @get:JsonProperty("public")
        var `public`: Boolean? = null,

        @get:JsonProperty("reset_code")
        var resetCode: String? = null,

        @get:JsonProperty("last_logged_in_ip")
        var lastLoggedInIP: String? = null,

        @get:JsonProperty("last_logged_in_user_agent")
        var lastLoggedInUserAgent: String? = null,

        @get:JsonProperty("remote_tester_id")
        var remoteTesterId: Int? = null,

        @get:JsonProperty("disabled")
        var disabled: Boolean? = false,

        @get:JsonProperty("xp")
        var xp: Int? = 0,

        @get:JsonProperty("gem_count")
        var gemCount: Int? = 0,

        @get:JsonProperty("linkedin_profile_id")
        var linkedInProfileId: String? = null,

        @get:JsonProperty("reset_password_token")
        var resetPasswordToken: String? = null,

        @get:JsonProperty("is_admin")
        var isAdmin: Boolean? = false,

        @get:JsonProperty("profile_picture_file_name")
        var profilePictureFileName: String? = null,

        @get:JsonProperty("profile_picture_content_type")
        var profilePictureContentType: String? = null,

        @get:JsonProperty("profile_picture_file_size")
        var profilePictureFileSize: Int? = 0,

        @get:JsonProperty("profile_picture_image")
        override var imageUrlPath: String? = null,

        @get:JsonProperty("onboarded")
        var onboarded: Boolean? = false,

        @get:JsonProperty("id")
        var userId: String? = null,

        @get:JsonIgnore
        var imageCachePath: String? = null,

        @get:JsonProperty("beta_features")
        var betaFeatures: Boolean? = false,

        @get:JsonProperty("playground_banned")
        var playgroundBanned: Boolean? = false,

        @get:JsonProperty("lab_banned")
        var labBanned: Boolean? = false,

        @get:JsonProperty("recovery_email")
        var recoveryEmail: String? = null
) : ImageSource {

    // Lets input that uses the key user_id fill userId as well. If a payload carries both id and
    // user_id, whichever is read later overwrites the other, since both end in the same field.
    @JsonSetter("user_id")
    fun altSetUserId(value: String?) {
        userId = value
    }

    // Computed on each read rather than stored, so it follows any later change to userId and is
    // null whenever userId is null.
    val imageId: String?
        get() = userId
}
