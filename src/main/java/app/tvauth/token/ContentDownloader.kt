package app.tvauth.token

import androidx.annotation.Keep
import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.databind.annotation.JsonDeserialize
import com.branera.core.auth.tv.TvAuthNoncePayloadDeserializer
import retrofit2.Call

/**
 * The TV sign-in requests: a nonce is made for the device's secret, the phone that scans it
 * leaves an authorization code in the nonce's payload, and the code is exchanged for Auth0 tokens.
 */
interface ContentDownloader {

    fun getNoncePayload(secret: String, nonce: String): Call<NoncePayloadResponse>

    fun generateNonce(secret: String): Call<NonceResponse>

    fun fetchAuth0Token(
        grantType: String,
        clientId: String,
        code: String,
        codeVerifier: String,
        redirectURI: String
    ): Call<TokenResponse>

    @Keep
    data class NonceResponse(
        @get:JsonProperty("key")
        var key: String? = null
    )

    /**
     * The payload arrives as a JSON string holding the payload's JSON; it stays null until the
     * phone has signed in.
     */
    @Keep
    data class NoncePayloadResponse(
        @get:JsonProperty("success")
        var success: Boolean? = null,
        @get:JsonProperty("payload")
        @get:JsonDeserialize(using = TvAuthNoncePayloadDeserializer::class)
        var payload: TokenPayload? = null
    )

    /**
     * What the phone left for the TV: the Auth0 client, the authorization code and the redirect
     * uri the code was issued for.
     */
    @Keep
    data class TokenPayload(
        @get:JsonProperty("client_id")
        var clientId: String? = null,
        @get:JsonProperty("code")
        var code: String? = null,
        @get:JsonProperty("redirect_uri")
        var redirectUri: String? = null
    )

    @Keep
    data class TokenResponse(
        @get:JsonProperty("access_token")
        var accessToken: String? = null,
        @get:JsonProperty("refresh_token")
        var refreshToken: String? = null
    )
}
