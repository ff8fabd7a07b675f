/*
 * Declares the login call and its JSON models: LoginRequest is the body sent, and AuthResult is
 * the decoded reply that AuthManager judges by its error fields.
 */
package app.auth

import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.annotation.JsonProperty
import com.branera.core.model.auth.AuthenticationModel
import com.branera.core.model.auth.GrantType
import retrofit2.Response

interface AuthService {

    data class LoginRequest (
            @get:JsonProperty("email")
            val username: String,
            @get:JsonProperty("password")
            val password: String,
            @get:JsonProperty("grantType")
            val grantType: GrantType) {

        /**
         * Masks the password in the string form.
         */
        override fun toString() = "AuthLoginModel(username=$username, password=****, grantType=$grantType)"
    }

    /**
     * Every field has a default, so AuthResult() builds an empty result that counts as success.
     */
    data class AuthResult (
            @get:JsonProperty("access_token")
            val accessToken: String? = "",
            @get:JsonProperty("expires_in")
            val expires: Long? = -1L,
            @get:JsonProperty("expires_at")
            val expiresAt: String = "",
            @get:JsonProperty("owner_id")
            val ownerId: Int = -1,
            @get:JsonProperty("is_admin")
            val isAdmin: Boolean = false,
            @get:JsonProperty("onboarded")
            val isOnboarded: Boolean = false,
            @get:JsonProperty("scope")
            val scope: String? = "",
            @get:JsonProperty("refresh_token")
            val refreshToken: String? = "",
            @get:JsonProperty("token_type")
            val tokenType: String? = "",
            @get:JsonProperty("message")
            var error: String? = "",
            @get:JsonProperty("error")
            val errorSummary: String? = "",
            @get:JsonProperty("error_description")
            var errorDescription: String? = "",
            @field:JsonIgnore
            var username:String = ""
    ) : AuthSession.TagProvider {

        override fun getTag() = errorDescription  ?: ""


        fun currentUsername(): String {
            return username
        }

        /**
         * True when any of the three error fields holds non-blank text; null or blank fields are
         * ignored, so error=null with errorDescription=" " gives false.
         */
        fun hasError(): Boolean {
            return (error?.isNotBlank() == true) ||
                    (errorDescription?.isNotBlank() == true) ||
                    (errorSummary?.isNotBlank() == true)
        }

        val isSuccess: Boolean get() {
            return !hasError()
        }

        override fun toString(): String {
            return "AuthResult(accessToken=$accessToken, expires=$expires, expiresAt=$expiresAt, ownerId=$ownerId, isAdmin=$isAdmin, isOnboarded=$isOnboarded, scope=$scope, refreshToken=$refreshToken, tokenType=$tokenType, error=$error, errorSummary=$errorSummary, errorDescription=$errorDescription, username=$username)"
        }


    }

    /**
     * Returns the raw Retrofit response, so callers must check the HTTP status and the body
     * themselves.
     */
    fun login(authenticationModel: AuthenticationModel, loginRequest: LoginRequest): Response<AuthResult>
}
