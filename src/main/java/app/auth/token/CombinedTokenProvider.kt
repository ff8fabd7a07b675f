/*
 * Implements AuthTokenProvider by pure delegation. Client-credential requests go to the device
 * token provider, and auth0 requests go to the token refresher's refreshAccessToken; the caller's
 * callback is passed through unchanged.
 */
package app.auth.token

import app.auth.device.DeviceAuthTokenProvider
import app.auth.login.TokenRefresher

class CombinedTokenProvider internal constructor(val deviceAuthTokenProvider: DeviceAuthTokenProvider,
                                                 val auth0Authenticator: TokenRefresher) : AuthTokenProvider {
    override fun fetchToken(clientId: String, clientSecret: String, tokenCallback: AuthTokenProvider.TokenCallback) {
        deviceAuthTokenProvider.fetchToken(clientId, clientSecret, tokenCallback)
    }

    override fun fetchAuth0Token(tokenCallback: AuthTokenProvider.TokenCallback) {
        auth0Authenticator.refreshAccessToken(tokenCallback)
    }
}
