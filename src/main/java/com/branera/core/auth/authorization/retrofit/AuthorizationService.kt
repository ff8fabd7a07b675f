/*
 * Declares calls for checking and changing a user's email, reading the recovery email, listing
 * roles and sending a verification email, each keyed by a MultiAuthProvider. It also declares the
 * data classes those calls carry, mapped to JSON with Jackson. Each method returns a Retrofit
 * Call, so nothing runs until the caller executes or enqueues it. The nested classes map
 * snake_case JSON keys onto Kotlin properties through annotations placed on their getters.
 */
package com.branera.core.auth.authorization.retrofit

import androidx.annotation.Keep
import com.fasterxml.jackson.annotation.JsonProperty
import com.branera.core.model.auth.MultiAuthProvider
import okhttp3.ResponseBody
import retrofit2.Call

interface AuthorizationService {
    /**
     * This is the only call without an authHeader, and the other four pass it alongside the
     * provider.
     */
    fun checkEmailUnique(provider: MultiAuthProvider, email: String?): Call<UniqueEmailDTO>

    fun updateEmail(provider: MultiAuthProvider, email: String?, authHeader: String?): Call<UpdateEmailResponseDTO>

    fun fetchRecoveryEmail(provider: MultiAuthProvider, authHeader: String?): Call<RecoveryEmailResponseDTO>

    /**
     * The result is read as a bare JSON array of UserRole objects, not as a wrapping object.
     */
    fun getUserRoles(provider: MultiAuthProvider, authHeader: String?): Call<List<UserRole>>

    /**
     * ResponseBody leaves the reply unparsed, and the caller must read or close it.
     */
    fun sendVerificationEmail(provider: MultiAuthProvider, authHeader: String?): Call<ResponseBody>

    /**
     * The address goes out under the recovery_email key, so the property name email does not
     * appear in the JSON.
     */
    @Keep
    data class UpdateEmailDTO(
        @get:JsonProperty("recovery_email")
        var email: String? = null
    )

    /**
     * Some keys differ from their property names: user_id fills auth0Id, id fills altId, and
     * given_name and family_name fill firstName and lastName.
     */
    @Keep
    data class UpdateEmailResponseDTO(
        @get:JsonProperty("email")
        var email: String? = null,

        @get:JsonProperty("email_verified")
        var emailVerified: Boolean? = false,

        @get:JsonProperty("nickname")
        var nickname: String? = null,

        @get:JsonProperty("name")
        var name: String? = null,

        @get:JsonProperty("picture")
        var picture: String? = null,

        @get:JsonProperty("user_id")
        var auth0Id: String? = null,

        @get:JsonProperty("type")
        var type: String? = null,

        @get:JsonProperty("given_name")
        var firstName: String? = null,

        @get:JsonProperty("family_name")
        var lastName: String? = null,

        @get:JsonProperty("id")
        var altId: String? = null,

        @get:JsonProperty("recovery_email")
        var recoveryEmail: String? = null
    )

    /**
     * Every property has a default, so a missing key leaves null, or false for the Boolean flags.
     */
    @Keep
    data class RecoveryEmailResponseDTO(
        @get:JsonProperty("id")
        var id: Int? = null,

        @get:JsonProperty("uuid")
        var uuid: String? = null,

        @get:JsonProperty("username")
        var username: String? = null,

        @get:JsonProperty("email")
        var email: String? = null,

        @get:JsonProperty("first_name")
        var firstName: String? = null,

        @get:JsonProperty("last_name")
        var lastName: String? = null,

        @get:JsonProperty("beta_features")
        var betaFeatures: Boolean? = false,

        @get:JsonProperty("onboarded")
        var onboarded: Boolean? = false,

        @get:JsonProperty("playground_banned")
        var playgroundBanned: Boolean? = false,

        @get:JsonProperty("lab_banned")
        var labBanned: Boolean? = false,

        @get:JsonProperty("recovery_email")
        var recoveryEmail: String? = null
    )

    @Keep
    data class CheckDomainDTO(
        @get:JsonProperty("domain")
        var domain: String? = null
    )

    @Keep
    data class CheckEmailDTO(
        @get:JsonProperty("email")
        var email: String? = null
    )

    /**
     * Because unique defaults to false, a reply without that key reads as not unique.
     */
    @Keep
    data class UniqueEmailDTO(
        @get:JsonProperty("unique")
        var unique: Boolean? = false
    )

    /**
     * The id property is read from the _id key.
     */
    data class UserRole(
        @get:JsonProperty("name")
        val name: String? = null,

        @get:JsonProperty("_id")
        val id: String? = null
    )
}
