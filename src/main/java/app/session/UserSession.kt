/*
 * Answers login questions from stored settings and logs logins and logouts, handing logout cleanup
 * to the session clearer.
 */
package app.session

import app.logging.Logger
import app.playback.settings.AppSettings

class UserSession(
    private val parameterManager: AppSettings,
    private val logger: Logger,
    private val logoutHandler: SessionClearable
) {
    fun getLastKnownUsername(): String = parameterManager.lastKnownUsername

    val hasToken: Boolean
        get() = parameterManager.newAuthAccessToken.isNotBlank()

    val isLoggedIn: Boolean
        get() = hasToken && parameterManager.userSubscriptionState.canLogin

    fun onLogin() {
        logger.logInfo(TAG, "User has logged in")
    }

    fun onLogout() {
        logger.logInfo(TAG, "User has logged off")
        logoutHandler.clearSession()
    }

    internal companion object {
        const val TAG = "Session"
    }
}
