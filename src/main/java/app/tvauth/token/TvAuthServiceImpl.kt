/*
 * Turns the ContentDownloader calls into Retrofit requests. Each method resolves a full URL
 * through UrlResolver, passes the form fields to TvAuthApi, and returns an unexecuted Call for the
 * caller to run. Both nonce calls post to paths under one endpoint, while the token call posts to
 * another endpoint's URL with no path added.
 */
package app.tvauth.token

import api.client.BaseApiClient
import app.environment.ServiceEndpoint
import app.environment.UrlResolver
import com.fasterxml.jackson.databind.ObjectMapper
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST
import retrofit2.http.Url

class TvAuthServiceImpl(
    service: TvAuthApi,
    objectMapper: ObjectMapper,
    urlProvider: UrlResolver
) : ContentDownloader,
    BaseApiClient<TvAuthServiceImpl.TvAuthApi>(service, objectMapper, urlProvider) {
    override fun getNoncePayload(
        secret: String,
        nonce: String
    ): Call<ContentDownloader.NoncePayloadResponse> {
        return service.getNoncePayload(
            urlProvider.resolveUrl(ServiceEndpoint.BraneRaAPI, getNoncePayloadPath),
            secret,
            nonce
        )
    }

    override fun generateNonce(
        secret: String
    ): Call<ContentDownloader.NonceResponse> {
        return service.generateNonce(
            urlProvider.resolveUrl(ServiceEndpoint.BraneRaAPI, generateNoncePath),
            secret
        )
    }

    override fun fetchAuth0Token(
        grantType: String,
        clientId: String,
        code: String,
        codeVerifier: String,
        redirectURI: String
    ): Call<ContentDownloader.TokenResponse> {
        // The arguments are reordered to match TvAuthApi, where codeVerifier comes before code.
        // Each value still lands in the form field named by its @Field annotation, so only the
        // parameter order changes.
        return service.fetchAuth0Token(
            urlProvider.resolveUrl(ServiceEndpoint.BraneRaAuth0),
            grantType,
            clientId,
            codeVerifier,
            code,
            redirectURI
        )
    }

    interface TvAuthApi {
        @FormUrlEncoded
        @POST("")
        fun getNoncePayload(
            @Url url: String,
            @Field(value = "secret") secret: String,
            @Field(value = "nonce") nonce: String
        ): Call<ContentDownloader.NoncePayloadResponse>

        @FormUrlEncoded
        @POST("")
        fun generateNonce(
            @Url url: String,
            @Field(value = "secret") secret: String
        ): Call<ContentDownloader.NonceResponse>

        @FormUrlEncoded
        @POST("")
        fun fetchAuth0Token(
            @Url url: String,
            @Field(value = "grant_type") grantType: String,
            @Field(value = "client_id") clientId: String,
            @Field(value = "code_verifier") codeVerifier: String,
            @Field(value = "code") code: String,
            @Field(value = "redirect_uri") redirectUri: String
        ): Call<ContentDownloader.TokenResponse>
    }

    companion object {
        const val generateNoncePath = "/mobile_registration/generateNonce"
        const val getNoncePayloadPath = "/mobile_registration/getNoncePayload"
    }
}
