/*
 * Re-authentication controller built on the shared login controller. After a successful sign-in it
 * asks the AuthSession to deliver a token result, then either verifies the subscription or offers
 * the view a retry. It also decides from stored settings whether the user may continue offline.
 */
package h.d.a.auth.reauth

import android.text.TextUtils
import app.auth.AuthService.AuthResult
import app.auth.AuthSession
import app.auth.token.AuthTokenProvider.TokenCallback
import app.sync.DatabaseCleaner
import app.network.NetworkObserver
import app.logging.Logger
import app.login.BaseLoginController
import app.playback.settings.AppSettings
import app.session.UserSession

class ReAuthPresenter(view: ReAuthView?,
                      isEdrmEnabled: Boolean,
                      userSession: UserSession,
                      logger: Logger,
                      clearDatabaseTask: DatabaseCleaner,
                      reAuthenticator: AuthSession,
                      parameterManager: AppSettings,
                      networkChecker: NetworkObserver)
    :
        BaseLoginController<ReAuthPresenter.ReAuthView>(
                view,
                isEdrmEnabled,
                userSession,
                logger,
                clearDatabaseTask,
                reAuthenticator,
                parameterManager,
                networkChecker) {

    override fun onAuthSucceeded() {
        // A failed delivered result never reaches verifySubscription; the attached view, if any,
        // is only offered a retry.
        reAuthenticator.deliverResult(object : TokenCallback {
            override fun onTokenResult(authResult: AuthResult) {
                if (authResult.isSuccess) {
                    verifySubscription(authResult)
                } else {
                    view?.showRetryOption()
                }
            }
        }, true)
    }

    // Allow the user to sign in offline for a limited time after the last login if both access tokens are stored.
    override fun hasOfflineAccess(): Boolean {
        val lastLogin = parameterManager.lastTimeLoggedIn
        val oAuthToken = parameterManager.oAuthAccessToken
        val newToken = parameterManager.newAuthAccessToken

        // All four checks must pass: now is before the last login plus 21 days, canLogin() holds,
        // and both tokens are non-empty, where TextUtils treats null as empty. For example, a
        // login 20 days ago passes the time check and one 22 days ago fails it.
        return org.joda.time.DateTime.now().isBefore(lastLogin.plusDays(21)) && canLogin() && !TextUtils.isEmpty(oAuthToken) && !TextUtils.isEmpty(newToken)
    }


    interface ReAuthView : BaseLoginController.LoginView
}
