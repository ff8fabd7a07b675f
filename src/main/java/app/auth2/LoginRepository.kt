/*
 * Sends a blocking form-encoded token request. login resolves the token endpoint on the BraneRaAPI
 * service, fills in the AuthApi call, and runs it synchronously on the calling thread. It returns
 * the raw Retrofit Response, so the caller has to check the status and body itself.
 */
package app.auth2

import api.client.BaseApiClient
import app.auth.AuthService
import app.environment.ServiceEndpoint
import app.environment.UrlResolver
import com.fasterxml.jackson.databind.ObjectMapper
import com.branera.core.model.auth.AuthenticationModel
import retrofit2.Call
import retrofit2.Response
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Url

class LoginRepository(retrofitService: AuthApi, objectMapper: ObjectMapper, urlProvider: UrlResolver) : BaseApiClient<LoginRepository.AuthApi>(retrofitService, objectMapper, urlProvider), AuthService {
    override fun login(authenticationModel: AuthenticationModel, authLoginModel: AuthService.LoginRequest): Response<AuthService.AuthResult> {
        // execute() blocks until the server answers. The authentication string goes in the
        // Authorization header, the request's password value in the refresh_token field, and the
        // grant type's value in grant_type.
        return service.authenticate(
                urlProvider.resolveUrl(ServiceEndpoint.BraneRaAPI, "/oauth/token"),
                authenticationModel.authenticationString,
                authLoginModel.password,
                authLoginModel.grantType.value
        ).execute()
    }

    interface AuthApi {
        @POST
        @FormUrlEncoded
        fun authenticate(
                @Url url: String,
                @Header("Authorization") authorization: String,
                @Field(value = "refresh_token") refreshToken: String,
                @Field(value = "grant_type") grantType: String
        ): Call<AuthService.AuthResult>
    }
}
