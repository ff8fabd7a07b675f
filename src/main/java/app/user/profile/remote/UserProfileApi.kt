/*
 * Declares the user-profile operations and the JSON request bodies they send. Each operation takes
 * the caller's MultiAuthProvider and returns a Retrofit Call with a raw ResponseBody. The update
 * operations take domain objects (a User or a list of UserLink), which an implementation maps into
 * the nested DTOs. The getter-level JsonProperty annotations on those DTOs fix the snake_case keys
 * that Jackson writes.
 */
package app.user.profile.remote

import com.fasterxml.jackson.annotation.JsonProperty
import com.branera.core.model.auth.MultiAuthProvider
import com.branera.core.model.profile.User
import com.branera.core.model.profile.UserLink
import com.branera.core.model.profile.UserLinkType
import okhttp3.ResponseBody
import retrofit2.Call

interface UserProfileApi {
    /**
     * User is nullable; the implementation still sends a body, with every field null except
     * public, which falls back to true.
     */
    fun updateAboutInfo(authenticationModel: MultiAuthProvider, user: User?): Call<ResponseBody>
    fun getBasicInfo(authenticationModel: MultiAuthProvider): Call<ResponseBody>
    fun updateLocationInfo(authenticationModel: MultiAuthProvider, user: User?): Call<ResponseBody>
    fun getUserLinks(authenticationModel: MultiAuthProvider): Call<ResponseBody>
    fun updateBasicInfo(authenticationModel: MultiAuthProvider, user: User?): Call<ResponseBody>
    /**
     * A null list is accepted; the implementation sends an empty list in that case.
     */
    fun updateUserLinks(authenticationModel: MultiAuthProvider, links: List<UserLink>?): Call<ResponseBody>
    fun getAboutInfo(authenticationModel: MultiAuthProvider): Call<ResponseBody>
    fun getLocationInfo(authenticationModel: MultiAuthProvider): Call<ResponseBody>

    /**
     * Every field is optional, so a null User still yields a body, with all values null.
     */
    data class UpdateUserLocationDto(
        @get:JsonProperty("user_id")
        val userId: String? = null,
        @get:JsonProperty("address_1")
        val address1: String? = null,
        @get:JsonProperty("address_2")
        val address2: String? = null,
        @get:JsonProperty("city")
        val city: String? = null,
        @get:JsonProperty("state")
        val state: String? = null,
        @get:JsonProperty("zip")
        val zip: String? = null,
        @get:JsonProperty("country")
        val country: String? = null,
        @get:JsonProperty("phone")
        val phone: String? = null
    )

    /**
     * Element of the bulk link update; link is the only non-null field and carries a UserLinkType
     * rebuilt from just the type id.
     */
    data class UserLinkUpdateDto(
        @get:JsonProperty("link_url")
        val linkUrl: String? = null,
        @get:JsonProperty("link")
        val link: UserLinkType
    )

    /**
     * public is a nullable Boolean here, but the implementation never leaves it null.
     */
    data class UpdateUserAboutInfoDto(
        @get:JsonProperty("title")
        val title: String? = null,
        @get:JsonProperty("bio")
        val bio: String? = null,
        @get:JsonProperty("public")
        val `public`: Boolean? = null
    )

    /**
     * The property names drop the auth_engine_ prefix that the JSON keys carry.
     */
    data class UpdateUserBasicInfoDto(
        @get:JsonProperty("auth_engine_first_name")
        val firstName: String? = null,
        @get:JsonProperty("auth_engine_last_name")
        val lastName: String? = null,
        @get:JsonProperty("auth_engine_email")
        val email: String? = null,
        @get:JsonProperty("auth_engine_username")
        val username: String? = null
    )
}
