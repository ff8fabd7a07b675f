/*
 * Uses the base manager's refresh and profile flow but makes interactive login a no-op: it reports
 * an empty AuthResult straight away. As a result, the refreshToken fallback never opens any login
 * screen.
 */
package app.auth.login

import android.app.Activity
import app.auth.auth0.Auth0Holder
import app.auth.AuthService.AuthResult
import app.auth.token.AuthTokenProvider.TokenCallback
import app.storage.profile.UserDao
import app.playback.settings.AppSettings
import app.playback.settings.AuthCredentialStore

class OfflineAuthManager(
    auth0Provider: Auth0Holder,
    credentialsStore: AuthCredentialStore,
    userDao: UserDao,
    parameterManager: AppSettings
) :
    BaseAuthManager(auth0Provider, credentialsStore, userDao, parameterManager) {
    override fun startLogin(activity: Activity, tokenCallback: TokenCallback) {
        tokenCallback.onTokenResult(AuthResult())
    }
}
