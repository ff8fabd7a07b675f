/*
 * Drives a TV login by key. After sign-in succeeds it asks the token provider for a nonce, shows
 * the resulting key through the view, then polls every three seconds for the payload that
 * authorizes it. Once a client id, code and redirect URI arrive, it exchanges them for tokens,
 * stores the tokens and an expiry in AppSettings, and continues with verifySubscription. One
 * CountDownTimer is shared by all polling steps, and view updates run in the main coroutine scope.
 */
package h.d.a.auth.tokenlogin

import android.os.CountDownTimer
import com.branera.branera.R.string as StringRes
import app.auth.AuthService.AuthResult
import app.auth.AuthSession
import app.tvauth.token.TvAuthFetchTokenTaskProvider
import app.storage.scope.CoroutineContextProvider
import app.sync.DatabaseCleaner
import app.network.NetworkObserver
import app.logging.Logger
import app.login.BaseLoginController
import app.playback.settings.AppSettings
import app.session.UserSession
import com.branera.core.model.param.ParameterType
import kotlinx.coroutines.launch
import org.joda.time.DateTime

class TokenLoginPresenter(view: TokenLoginPresenter.TokenLoginView?,
                          userSession: UserSession,
                          logger: Logger,
                          clearDatabaseTask: DatabaseCleaner,
                          reAuthenticator: AuthSession,
                          parameterManager: AppSettings,
                          networkChecker: NetworkObserver,
                          private val tokenTaskProvider: TvAuthFetchTokenTaskProvider,
                          private val coroutineContextProvider: CoroutineContextProvider
) : BaseLoginController<TokenLoginPresenter.TokenLoginView>(view, false, userSession, logger, clearDatabaseTask, reAuthenticator, parameterManager, networkChecker) {

    interface TokenLoginView : BaseLoginController.LoginView {
        fun showError(string: String)
    }

    /**
     * The pending poll: startRetryTimer replaces it and detachView cancels it, so at most one poll
     * is waiting at a time.
     */
    private var countDownTimer: CountDownTimer? = null

    override fun onAuthSucceeded() {
        tokenTaskProvider.generateNonce(object : TvAuthFetchTokenTaskProvider.NonceCallback {
            override fun onNonceReceived(key: String) {
                displayKey(key)
            }

            override fun onNonceFailed() {
                //Not tracking events for this error
                coroutineContextProvider.mainScope().launch {
                    view?.showError(StringRes.content_tv_login_token_failed)
                }
            }
        })
    }

    override fun detachView() {
        super.detachView()
        // Cancelling here stops the poll loop; without it, onFinish could still call fetchToken
        // after the screen is gone.
        countDownTimer?.cancel()
        countDownTimer = null
    }

    // Not supported for this login method
    override fun hasOfflineAccess(): Boolean = false

    private fun fetchToken() {
        tokenTaskProvider.fetchNoncePayload(object : TvAuthFetchTokenTaskProvider.TokenPayloadCallback {
            override fun onPayloadFailed() {
                // A failed payload fetch schedules another poll three seconds later, but only
                // while a view is attached, so polling continues until the payload is ready or the
                // view goes away.
                coroutineContextProvider.mainScope().launch {
                    if (view != null) {
                        startRetryTimer()
                    }
                }
            }

            override fun onPayloadReady(clientId: String, code: String, redirectUri: String) {
                requestToken(clientId, code, redirectUri)
            }
        })
    }

    private fun displayKey(key: String) {
        coroutineContextProvider.mainScope().launch {
            // The key is shown through showError, and then the first poll is scheduled.
            view?.showError(key)
            startRetryTimer()
        }
    }

    private fun requestToken(clientId: String, code: String, redirectUri: String, retryAttempt: Int = 0) {
        tokenTaskProvider.exchangeCodeForToken(clientId, code, redirectUri, object : TvAuthFetchTokenTaskProvider.TokenCallback {
            override fun onTokenReceived(accessToken: String, refreshToken: String) {
                parameterManager.saveStringParameter(ParameterType.NewAuthAccessToken, accessToken)
                parameterManager.saveStringParameter(ParameterType.NewAuthRefreshToken, refreshToken)
                // The stored expiry is always one day from now, whatever else comes back with the
                // tokens.
                parameterManager.saveDateTimeParameter(ParameterType.NewAuthExpiration, DateTime.now().plusDays(1))
                verifySubscription(AuthResult(error = ""))
            }

            override fun onTokenFailed() {
                // Retries run immediately, with no timer. Attempts numbered 0 to 3 give four
                // exchange calls, and only the fourth failure shows the error.
                if (retryAttempt < 3) {
                    requestToken(clientId, code, redirectUri, retryAttempt + 1)
                } else {
                    coroutineContextProvider.mainScope().launch {
                        view?.showError(StringRes.content_tv_login_token_failed)
                    }
                }
            }
        })
    }

    private fun startRetryTimer() {
        countDownTimer?.cancel()
        // Duration and interval are both TIMER_DURATION, so the timer acts as a single 3000 ms
        // delay whose finish triggers the next fetch.
        countDownTimer = object : CountDownTimer(TIMER_DURATION.toLong(), TIMER_DURATION.toLong()) {
            override fun onTick(l: Long) {
            }

            override fun onFinish() {
                fetchToken()
            }
        }.apply {
            start()
        }
    }

    companion object {
        private const val TIMER_DURATION = 3000
    }
}
