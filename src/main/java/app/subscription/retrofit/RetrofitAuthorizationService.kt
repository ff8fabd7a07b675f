/*
 * Wraps the Retrofit interface AuthApi as an AuthorizationService. Each method resolves an
 * absolute URL against the auth engine endpoint and sends the provider's Auth0 authentication
 * string as the Authorization header. It returns the Retrofit Call without running it, so the
 * caller decides whether to execute or enqueue it. Paths containing {userId} are filled from the
 * given id, or from the last known Auth0 id in AppSettings when that id is null. Nothing is
 * cached: every method call builds a fresh Call.
 */
package app.subscription.retrofit

import api.client.BaseApiClient
import app.environment.ServiceEndpoint
import app.environment.UrlResolver
import app.playback.settings.AppSettings
import app.util.makeParam
import com.fasterxml.jackson.databind.ObjectMapper
import com.branera.core.auth.authorization.retrofit.AuthorizationService
import com.branera.core.model.auth.MultiAuthProvider
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.Url

/**
 * The account requests of the auth engine: roles, recovery email and SSO domains. The auth0 token
 * goes in the Authorization header. The user's Auth0 id fills the {userId} segment; when the
 * caller gives none, the last known one from the settings is used.
 */
class RetrofitAuthorizationService(
    service: AuthApi,
    objectMapper: ObjectMapper,
    urlProvider: UrlResolver,
    private val appSettings: AppSettings
) : BaseApiClient<RetrofitAuthorizationService.AuthApi>(service, objectMapper, urlProvider), AuthorizationService {

    /**
     * POSTs the email inside CheckEmailDTO to the fixed unique-email path, so no user id is
     * involved and nothing falls back to the settings.
     */
    override fun checkEmailUnique(provider: MultiAuthProvider, email: String?): Call<AuthorizationService.UniqueEmailDTO> {
        return service.checkEmailUnique(
            urlProvider.resolveUrl(ServiceEndpoint.AuthEngineService, uniqueEmailPath),
            provider.auth0AuthenticationModel.authenticationString,
            AuthorizationService.CheckEmailDTO(email)
        )
    }

    /**
     * Called as (provider, Auth0 id, new recovery email).
     */
    override fun updateEmail(provider: MultiAuthProvider, email: String?, authHeader: String?): Call<AuthorizationService.UpdateEmailResponseDTO> {
        // The argument named email fills {userId}, falling back to the stored id when null, and
        // the argument named authHeader becomes the PATCH body. The Authorization header always
        // comes from the provider, never from these arguments.
        return service.updateEmail(
            urlProvider.resolveUrl(ServiceEndpoint.AuthEngineService, userPath, userIdOf(email).makeParam("userId")),
            provider.auth0AuthenticationModel.authenticationString,
            AuthorizationService.UpdateEmailDTO(authHeader)
        )
    }

    /**
     * Called with the user's Auth0 id; the body is the user's profile with its recovery email.
     */
    override fun fetchRecoveryEmail(provider: MultiAuthProvider, authHeader: String?): Call<AuthorizationService.RecoveryEmailResponseDTO> {
        // A GET with no body, where authHeader fills {userId}, so a null argument reads the
        // profile of the last known user.
        return service.fetchRecoveryEmail(
            urlProvider.resolveUrl(ServiceEndpoint.AuthEngineService, userPath, userIdOf(authHeader).makeParam("userId")),
            provider.auth0AuthenticationModel.authenticationString
        )
    }

    /**
     * Same URL scheme as the profile, under /roles, and Jackson decodes the body into a list of
     * UserRole.
     */
    override fun getUserRoles(provider: MultiAuthProvider, authHeader: String?): Call<List<AuthorizationService.UserRole>> {
        return service.getUserRoles(
            urlProvider.resolveUrl(ServiceEndpoint.AuthEngineService, userRolesPath, userIdOf(authHeader).makeParam("userId")),
            provider.auth0AuthenticationModel.authenticationString
        )
    }

    /**
     * Called with an email domain; the body reads "true" when the domain signs in through SSO.
     */
    override fun sendVerificationEmail(provider: MultiAuthProvider, authHeader: String?): Call<ResponseBody> {
        // POSTs authHeader inside CheckDomainDTO to the SSO domain path. The response stays a raw
        // ResponseBody, so the caller reads and interprets its text itself.
        return service.checkDomain(
            urlProvider.resolveUrl(ServiceEndpoint.AuthEngineService, ssoDomainPath),
            provider.auth0AuthenticationModel.authenticationString,
            AuthorizationService.CheckDomainDTO(authHeader)
        )
    }

    /**
     * Only null falls back to the settings. Any non-null id, blank ones included, is used exactly
     * as given.
     */
    private fun userIdOf(userId: String?): String = userId ?: appSettings.lastKnownUserAuth0Id

    companion object {
        const val uniqueEmailPath = "/users/email/unique"
        /**
         * The {userId} placeholder in these paths is matched by the "userId" key of the pair that
         * makeParam builds in each call above.
         */
        const val userPath = "/users/{userId}"
        const val userRolesPath = "/users/{userId}/roles"
        const val ssoDomainPath = "/sso/domain"
    }

    interface AuthApi {
        @POST
        fun checkEmailUnique(
            @Url url: String,
            @Header("Authorization") auth: String,
            @Body request: AuthorizationService.CheckEmailDTO
        ): Call<AuthorizationService.UniqueEmailDTO>

        @PATCH
        fun updateEmail(
            @Url url: String,
            @Header("Authorization") auth: String,
            @Body request: AuthorizationService.UpdateEmailDTO
        ): Call<AuthorizationService.UpdateEmailResponseDTO>

        @GET
        fun fetchRecoveryEmail(
            @Url url: String,
            @Header("Authorization") auth: String
        ): Call<AuthorizationService.RecoveryEmailResponseDTO>

        @GET
        fun getUserRoles(
            @Url url: String,
            @Header("Authorization") auth: String
        ): Call<List<AuthorizationService.UserRole>>

        @POST
        fun checkDomain(
            @Url url: String,
            @Header("Authorization") auth: String,
            @Body request: AuthorizationService.CheckDomainDTO
        ): Call<ResponseBody>
    }
}
