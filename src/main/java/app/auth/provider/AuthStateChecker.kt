/*
 * Reports which sign-in schemes have a usable token right now by reading each stored access token
 * and its expiry from the settings. It also exposes a multi-token provider built on the same
 * settings.
 */
package app.auth.provider

import android.text.TextUtils
import app.auth.base.ParameterHolder
import app.playback.settings.AppSettings
import com.branera.core.model.auth.CoreMultiAuthProvider
import com.branera.core.model.auth.MultiAuthProvider
import org.joda.time.DateTime

class AuthStateChecker(parameterManager: AppSettings) : ParameterHolder(parameterManager) {
    private val multiTokenProvider: CoreMultiAuthProvider = CoreMultiAuthProvider(parameterManager)

    override val authProvider: MultiAuthProvider get() {
        return multiTokenProvider
    }

    override val isAuth0Supported: Boolean get() {
        if (TextUtils.isEmpty(parameterManager.newAuthAccessToken)) return false
        val expiresAt = parameterManager.getNewAuthExpiration()
        // A token counts only while the current time is strictly before its stored expiry, so at
        // the exact expiry instant this is already false.
        return DateTime.now().isBefore(expiresAt)
    }

    override val isLegacySupported: Boolean get() {
        // True only when both the OAuth and the Auth0 tokens are present and unexpired. If either
        // one is empty or expired, this is false.
        return isOAuthSupported && isAuth0Supported
    }

    override val isOAuthSupported: Boolean get() {
        val oAuthAccessToken = parameterManager.oAuthAccessToken
        val oAuthAccessTokenExpiresAt = parameterManager.getOAuthAccessTokenExpiration()
        return !TextUtils.isEmpty(oAuthAccessToken) && DateTime.now().isBefore(oAuthAccessTokenExpiresAt)
    }
}
