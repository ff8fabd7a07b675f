/*
 * Runs interactive login through the Auth0 web login flow. It configures the wrapper with a
 * scheme, scope, audience and a forced login prompt, then starts it on the given activity. Success
 * stores the credentials and continues into fetchUserProfile, which delivers the final result;
 * errors go to deliverError.
 */
package app.auth.login

import android.app.Activity
import android.app.Dialog
import app.auth.auth0.Auth0Holder
import app.auth.token.AuthTokenProvider.TokenCallback
import app.storage.profile.UserDao
import app.playback.settings.AppSettings
import app.playback.settings.AuthCredentialStore
import com.auth0.android.authentication.AuthenticationException
import com.auth0.android.result.Credentials
import com.auth0.android.provider.AuthCallback

class WebAuthManager(
    auth0Provider: Auth0Holder,
    credentialsStore: AuthCredentialStore,
    userDao: UserDao,
    parameterManager: AppSettings
) :
    BaseAuthManager(auth0Provider, credentialsStore, userDao, parameterManager) {
    override fun startLogin(activity: Activity, tokenCallback: TokenCallback) {
        val auth0 = auth0Provider.auth0Wrapper
        if (auth0 != null) {
            auth0.withScheme("com.example-app")
            // offline_access asks Auth0 to issue a refresh token, which refreshAccessToken later
            // reads from the store.
            auth0.withScope("openid profile offline_access")
            auth0.withAudience("https://app.example")
            val prompt = HashMap<String, Any>()
            // prompt=login makes the authorization server show its login page even when a session
            // already exists there.
            prompt["prompt"] = "login"
            auth0.withParameters(prompt)
            auth0.start(activity, object : AuthCallback {
                override fun onFailure(error: AuthenticationException) {
                    deliverError(tokenCallback, error.message)
                }

                /**
                 * Auth0 hands over a dialog telling the user why no login page could be opened.
                 */
                override fun onFailure(dialog: Dialog) {
                    dialog.show()
                }

                override fun onSuccess(credentials: Credentials) {
                    // The credentials are stored first because fetchUserProfile reads the access
                    // token from the store.
                    storeCredentials(credentials)
                    fetchUserProfile(tokenCallback)
                }
            })
        } else {
            deliverError(tokenCallback, "Auth0 is null")
        }
    }
}
