/*
 * Contract for fetching a device token with a client id and secret, delivering the result through
 * a callback.
 */
package app.auth.device

import app.auth.token.AuthTokenProvider

interface DeviceAuthTokenProvider {
    fun fetchToken(clientId: String, clientSecret: String, tokenCallback: AuthTokenProvider.TokenCallback)
}
