/*
 * Coordinates re-login for the app. Callers queue a StatusCallback through requestLogin, and only
 * the first one queued starts any work: a token refresh when the last login is under four weeks
 * old, or the launcher activity otherwise. A refresh runs syncUser and then deliverResult, and
 * each of these may skip its network call when the stored capabilities allow it and re-auth is not
 * forced. Every token result passes through notifyWithRole, which loads and saves the subscription
 * role before handing the result on. Each outcome ends in drainCallbacks, which empties the shared
 * queue and gives every waiting caller the same flag.
 */
package app.auth

import android.content.Intent
import app.auth.AuthService.AuthResult
import app.auth.AuthSession.StatusCallback
import app.auth.AuthSession.TagProvider
import app.auth.base.AuthCapabilities
import app.auth.token.AuthTokenProvider
import app.identity.BaseIdentifier
import app.playback.settings.AppSettings
import app.subscription.SubscriptionStateProvider
import com.branera.core.CoreApplication
import com.branera.core.launcher.LauncherActivity
import com.branera.core.model.UserSubscriptionState
import com.branera.core.model.param.ParameterType
import device.registration.DeviceAuthenticator
import java.util.concurrent.ConcurrentLinkedQueue

class AuthManager (
        val tokenFetchCommand: AuthTokenProvider,
        val deviceAuthenticator: DeviceAuthenticator,
        val parameterManager: AppSettings,
        val deviceInfoProvider: BaseIdentifier,
        val tokenValidator: AuthCapabilities,
        val authorizationManager: SubscriptionStateProvider
) : AuthSession {

    /**
     * Shared by requestLogin and the refresh callbacks; it is locked only while a caller is added,
     * and drainCallbacks empties it.
     */
    val callbackList = ConcurrentLinkedQueue<StatusCallback>()

    override fun getStore() = tokenValidator

    override fun deliverResult(callback: AuthTokenProvider.TokenCallback, forceReAuth: Boolean) {
        // With Auth0 supported and no forced re-auth, no token is fetched. An empty result
        // carrying the last stored username, which counts as success, goes straight to the role
        // lookup.
        return if (!forceReAuth && getStore().isAuth0Supported) {
            val result = AuthResult()
            result.username = parameterManager.lastKnownUsername
            notifyWithRole(callback, result)
        } else {
            tokenFetchCommand.fetchAuth0Token(object : AuthTokenProvider.TokenCallback {
                override fun onTokenResult(authResult: AuthService.AuthResult) {
                    notifyWithRole(callback, authResult)
                }
            })
        }
    }

    /**
     * Forwards the roles callback to the subscription provider; notifyWithRole uses this to load
     * the role.
     */
    override fun reportFailure(rolesCallback: SubscriptionStateProvider.RolesCallback) {
        authorizationManager.requestRoles(rolesCallback)
    }

    override fun requestLogin(callback: StatusCallback, forceReAuth: Boolean) {
        synchronized(callbackList) {
            callbackList.add(callback)
            // Only the first queued caller starts the login; later ones wait for its result
            val hasListeners = callbackList.size > 1
            if (hasListeners) return
        }

        when {
            // A login under four weeks old is refreshed in place; otherwise the user is sent to
            // the login screen.
            isLoggedIn() -> refreshAndNotify(forceReAuth)
            else -> launchLoginActivity()
        }
    }

    /**
     * Turns a device registration reply into an AuthResult by copying its tag into
     * errorDescription, so any non-empty tag makes the result fail isSuccess.
     */
    class DeviceTokenCallback(private val callback: AuthTokenProvider.TokenCallback) : DeviceAuthenticator.RegistrationListener {
        override fun onRegistered(result: TagProvider) {
            val authResult = AuthResult()
            authResult.errorDescription = result.getTag()
            callback.onTokenResult(authResult)
        }
    }

    override fun fetchToken(callback: AuthTokenProvider.TokenCallback, forceReAuth: Boolean) {
        deviceAuthenticator.registerDevice(deviceInfoProvider.getStoredId(), deviceInfoProvider.getDeviceId(), DeviceTokenCallback(callback))
    }

    override fun isLoggedIn(): Boolean {
        // The login stays valid while the stored login time plus four weeks is still in the
        // future; for example, a login 27 days ago passes and one 29 days ago does not.
        val loginStillValid = parameterManager.lastTimeLoggedIn.plusWeeks(4).isAfterNow
        return loginStillValid
    }


    override fun syncUser(callback: AuthTokenProvider.TokenCallback, forceReAuth: Boolean) {
        when {
            // The empty AuthResult has no error fields, so it reports success without a server
            // call.
            !forceReAuth && getStore().isOAuthSupported -> callback.onTokenResult(AuthResult())
            else -> tokenFetchCommand.fetchToken(deviceInfoProvider.getStoredId(), deviceInfoProvider.getDeviceId(), callback)
        }
    }

    override fun clearSession() {
        // Every waiting caller is released with false.
        drainCallbacks(false)
    }

    fun launchLoginActivity() {
        // If no application instance is available, nothing is launched and queued callers keep
        // waiting.
        CoreApplication.getApplication()?.applicationContext?.apply {
            val reloadLogin = Intent(this, LauncherActivity::class.java)
            reloadLogin.putExtra("IsReAuth", true)
            // Android needs this flag because the activity is started from the application context
            // rather than from an activity.
            reloadLogin.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(reloadLogin)
        }
    }

    fun hasStoredCredentials() = isLoggedIn() && parameterManager.oAuthAccessToken.isNotBlank() && parameterManager.newAuthAccessToken.isNotBlank()

    fun drainCallbacks(forceReAuth: Boolean) {
        // Polls until the queue is empty, so callers added while draining are also finished in
        // this pass.
        while (!callbackList.isEmpty()) {
            callbackList.poll()?.onFinished(forceReAuth)
        }
    }

    fun refreshAndNotify(forceReAuth: Boolean) {
        syncUser(RefreshCallback(forceReAuth), forceReAuth)
    }

    fun notifyWithRole(callback: AuthTokenProvider.TokenCallback, authResult: AuthResult) {
        reportFailure(object : SubscriptionStateProvider.RolesCallback {
            override fun onStateLoaded(role: UserSubscriptionState) {
                // The role id is saved before the caller sees the token result.
                parameterManager.saveIntegerParameter(ParameterType.UserSubscriptionState, role.id)
                callback.onTokenResult(authResult)
            }
        })
    }

    inner class RefreshCallback(private val forceReAuth: Boolean) : AuthTokenProvider.TokenCallback {

        override fun onTokenResult(authResult: AuthResult) {
            when {
                authResult.isSuccess -> {
                    deliverResult(RefreshRetryCallback(), forceReAuth)
                }
                // A failed refresh still counts as success when a recent login and both stored
                // tokens exist, unless re-auth was forced.
                hasStoredCredentials() && !forceReAuth -> drainCallbacks(true)

                else -> launchLoginActivity()
            }
        }

        /**
         * Handles the second stage, after deliverResult, with the same fallback as the first
         * stage.
         */
        inner class RefreshRetryCallback : AuthTokenProvider.TokenCallback {
            override fun onTokenResult(authResult: AuthResult) {
                when {
                    authResult.isSuccess -> drainCallbacks(true)
                    hasStoredCredentials() && !forceReAuth -> drainCallbacks(true)

                    else -> launchLoginActivity()
                }

            }
        }
    }
}
