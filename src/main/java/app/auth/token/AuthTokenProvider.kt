/*
 * Contract for obtaining tokens by client id and secret, or through the auth0 path, with each
 * answer delivered through TokenCallback.
 */
package app.auth.token

import app.auth.AuthService

interface AuthTokenProvider {

    fun fetchToken(clientId: String, clientSecret: String, tokenCallback: TokenCallback)
    fun fetchAuth0Token(tokenCallback: TokenCallback)

    interface TokenCallback {
        fun onTokenResult(result: AuthService.AuthResult)
    }
}
