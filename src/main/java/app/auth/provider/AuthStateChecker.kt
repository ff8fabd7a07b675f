package app.auth.provider

import android.text.TextUtils
import app.auth.base.ParameterHolder
import app.playback.settings.AppSettings
import com.branera.core.model.auth.CoreMultiAuthProvider
import com.branera.core.model.auth.MultiAuthProvider
import org.joda.time.DateTime

class AuthStateChecker(parameterManager: AppSettings) : ParameterHolder(parameterManager) {
    private val multiTokenProvider: CoreMultiAuthProvider = CoreMultiAuthProvider(parameterManager)

    override fun getAuthProvider(): MultiAuthProvider {
        return multiTokenProvider
    }

    override fun isAuth0Supported(): Boolean {
        // A null or empty token returns false before the expiration is read.
        if (TextUtils.isEmpty(parameterManager.getNewAuthAccessToken())) return false
        val expiresAt = parameterManager.getNewAuthExpiration()
        return DateTime.now().isBefore(expiresAt)
    }

    override fun isLegacySupported(): Boolean {
        // True only when both the OAuth and the Auth0 checks pass.
        return isOAuthSupported() && isAuth0Supported()
    }

    override fun isOAuthSupported(): Boolean {
        val oAuthAccessToken = parameterManager.getOAuthAccessToken()
        val oAuthAccessTokenExpiresAt = parameterManager.getOAuthAccessTokenExpiration()
        // Short-circuits, so the expiration check runs only for a non-empty token.
        return !TextUtils.isEmpty(oAuthAccessToken) && DateTime.now().isBefore(oAuthAccessTokenExpiresAt)
    }
}
