package app.login

import android.text.TextUtils
import com.branera.branera.R.string as StringRes
import app.auth.AuthSession
import app.auth.AuthService.AuthResult
import app.subscription.SubscriptionStateProvider.RolesCallback
import app.auth.token.AuthTokenProvider.TokenCallback
import app.logging.Logger
import app.playback.settings.AppSettings
import app.session.UserSession
import app.sync.DatabaseCleaner
import app.network.NetworkObserver
import app.util.ParameterManagerValidator
import com.branera.core.model.UserSubscriptionState
import com.branera.core.model.param.DateTimeParameter
import com.branera.core.model.param.ParameterType
import com.branera.core.model.param.StringParameter
import org.joda.time.DateTime

/**
 * The view is nullable, and every view call goes through getView()?. so callbacks that arrive
 * after detachView are dropped.
 */
abstract class BaseLoginController<T : BaseLoginController.LoginView> constructor(
    @get:JvmName("currentView") @set:JvmName("replaceView") var view: T?,
    private val isReAuthenticating: Boolean,
    private val userSession: UserSession,
    private val logger: Logger,
    private val clearDatabaseTask: DatabaseCleaner,
    @get:JvmName("authSession") protected val reAuthenticator: AuthSession,
    @get:JvmName("appSettings") protected val parameterManager: AppSettings,
    private val networkChecker: NetworkObserver
) {

    /**
     * The login view.
     */
    interface LoginView {
        /** Opens the main screen */
        fun openMainScreen()

        /** Shows the dialog asking for a valid subscription */
        fun showSubscriptionDialog()

        /** Closes the login screen */
        fun closeView()

        /** Opens the launcher screen */
        fun openLauncher()

        /** Shows the given error message */
        fun showError(messageRes: Int)

        /** Called after the stored credentials were cleared */
        fun showAuthHelp()

        /** Shows the retry option */
        fun showRetryOption()

        /** Resets the screen state; [success] tells whether to authenticate again */
        fun reset(success: Boolean = true)
    }


    /**
     * Starts the authentication process.
     * Checks whether the device is connected to a network before signing in.
     */
    fun authenticate() {
        // Offline, sign-in is never attempted. Offline access is checked first. A blank userId
        // gets the no-network message, and any other user is told to log in again.
        if (!networkChecker.isConnected()) {
            if (hasOfflineAccess()) {
                showOfflineState()
            } else if (userSession.getLastKnownUsername().isBlank()) {
                getView()?.showError(StringRes.msg_no_network)
            } else {
                getView()?.showError(StringRes.msg_must_login_to_reauth)
            }
            return
        }
        // A successful sign-in still has to pass refreshToken before onAuthSucceeded runs.
        reAuthenticator.fetchToken(object : TokenCallback {
            override fun onTokenResult(authResult: AuthResult) {
                if (authResult.isSuccess) {
                    refreshToken()
                } else {
                    handleAuthError(authResult)
                }
            }
        }, false)
    }

    abstract fun onAuthSucceeded()
    abstract fun hasOfflineAccess(): Boolean


    /**
     * Whether the restore defaults option should be offered.
     */
    fun hasStoredSession(): Boolean = parameterManager.isProdUrlConfigurable()


    /**
     * Returns the [AppSettings]
     */
    fun getParameterManager(): AppSettings = parameterManager


    /**
     * Returns the [AuthSession]
     */
    fun getReAuthenticator(): AuthSession = reAuthenticator


    /**
     * Returns the username associated with the stored credentials.
     */
    fun getUserEmail(): String {
        return parameterManager.lastKnownUsername
    }


    /**
     * Returns the current [LoginView]
     */
    fun getView(): T? = view


    /**
     * To be called when we refresh our credentials.
     * On success, calls [onAuthSucceeded]; on failure, marks the device as not registered
     * and handles the error.
     */
    fun refreshToken() {
        // Try refreshing access/refresh tokens
        reAuthenticator.syncUser(object : TokenCallback {
            override fun onTokenResult(authResult: AuthResult) {
                if (authResult.isSuccess) {
                    onAuthSucceeded()
                } else {
                    // The flag is cleared before handleAuthError, which also wipes the stored
                    // tokens.
                    parameterManager.setDeviceRegistered(false)
                    handleAuthError(authResult)
                }
            }
        }, false)
    }

    /**
     * A null email always counts as a changed user, so completeLogin(null) clears the databases.
     */
    fun isUserChanged(email: String?) = (email == null || email != getUserEmail())

    fun canLogin(): Boolean =
        parameterManager.getUserSubscriptionState().canLogin

    /**
     * Called when offline access is available: shows the subscription dialog when
     * re-authenticating without a valid subscription, otherwise the retry option.
     */
    fun showOfflineState() {
        getView()?.let { view ->
            if (isReAuthenticating && !canLogin() && !TextUtils.isEmpty(parameterManager.lastKnownUserAuth0Id)) {
                view.showSubscriptionDialog()
            } else {
                view.showRetryOption()
            }
        }
    }

    /**
     * Clears the stored credentials, logs the error and reports the failed
     * authentication to the view.
     */
    fun handleAuthError(authResult: AuthSession.TagProvider?) {
        // Credentials are cleared on every failure. The server error message is shown only when
        // the result carries a tag. reset(false) then shows the retry UI instead of authenticating
        // again.
        clearStoredCredentials()
        val details = authResult?.getTag() ?: ""
        logger.logWarning(TAG, "An error occurred while trying to authenticate. $details")

        if (details.isNotEmpty()) {
            getView()?.showError(StringRes.server_error_msg)
        }

        getView()?.reset(false)
    }

    /**
     * Loads the user's subscription state after a successful authentication,
     * then continues the login.
     */
    fun verifySubscription(authResult: AuthResult?) {

        when {
            // A failed or null result never loads the subscription state.
            authResult?.isSuccess == true -> reAuthenticator.reportFailure(object : RolesCallback {
                override fun onStateLoaded(role: UserSubscriptionState) {
                    onSubscriptionChecked(authResult)
                }
            })
            else -> getView()?.reset(false)
        }

    }

    /**
     * Checks whether a user has a valid subscription.
     */
    fun onSubscriptionChecked(authResult: AuthResult?) {
        val canLogin = canLogin()

        when {
            authResult != null && authResult.isSuccess && canLogin -> {
                completeLogin(authResult.username)
            }
            else -> {
                // The retry option is shown in both cases. handleAuthError runs only when login is
                // allowed, so the failure came from authentication rather than from the
                // subscription.
                getView()?.showRetryOption()
                when {
                    canLogin -> handleAuthError(authResult)
                    else -> getView()?.showSubscriptionDialog()
                }
            }
        }
    }

    /**
     * Clears the databases if the user changed, stores the username and starts the session.
     * If re-authenticating, this clears the re-authentication session and closes the Login View.
     * If logging in, this will continue onward to the main screen
     */
    fun completeLogin(email: String?) {

        // This must run before setLastKnownUsername. isUserChanged compares against the stored
        // username, so swapping the two would never detect a change.
        if (isUserChanged(email)) {
            clearDatabaseTask.clearDatabases(false)
        }

        parameterManager.setLastKnownUsername(email ?: "")
        // Validation runs after the username is stored and before the session starts.
        ParameterManagerValidator.validateParameters(parameterManager)
        userSession.onLogin()

        // Re-authentication returns to the screen underneath instead of opening the main screen.
        if (isReAuthenticating) {
            reAuthenticator.clearSession()
            getView()?.closeView()
        } else {
            getView()?.openMainScreen()
        }
    }

    /**
     * Resets the stored credentials and notifies the view.
     */
    fun clearStoredCredentials() {
        // The tokens are overwritten rather than removed. showAuthHelp follows, so the view can
        // discard its own installation state.
        val appId = StringParameter(ParameterType.AppStoredId, "")
        val accessToken = StringParameter(ParameterType.OAuthAccessToken, "")
        val refreshToken = StringParameter(ParameterType.OAuthRefreshToken, "")
        val tokenExpire = DateTimeParameter(ParameterType.OAuthAccessTokenExpiration, DateTime.now().minusDays(1))

        parameterManager.saveParameter(appId)
        parameterManager.saveParameter(accessToken)
        parameterManager.saveParameter(refreshToken)
        parameterManager.saveParameter(tokenExpire)

        getView()?.showAuthHelp()
    }

    /**
     * Sets the login controller's view to the view passed in.
     */
    fun setView(view: T?) {
        this.view = view
    }


    /**
     * Removes the passed view.
     */
    open fun detachView() {
        this.view = null
    }

    /**
     * Dev mode is turned off and the prod URL is selected before relaunching. The launcher
     * therefore starts with defaults.
     */
    fun resetAndRelaunch() {
        parameterManager.setDevModeEnabled(false)
        parameterManager.setUseProdUrl(true)
        getView()?.openLauncher()
    }

    companion object {
        const val TAG = "BaseLoginController"
    }

}
