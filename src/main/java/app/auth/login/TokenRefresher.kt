/*
 * Contract for clearing credentials and renewing tokens; skipSilentRefresh defaults to false when
 * omitted.
 */
package app.auth.login

import android.app.Activity
import app.auth.token.AuthTokenProvider.TokenCallback

interface TokenRefresher {
    fun clearCredentials()
    fun refreshAccessToken(tokenCallback: TokenCallback)
    fun refreshToken(activity: Activity?, tokenCallback: TokenCallback, skipSilentRefresh: Boolean = false)
}
