/*
 * A base login screen that drives an injected BaseLoginController and implements its LoginView
 * callbacks. onCreate reads the re-authentication flag, wires the trouble button and calls
 * reset(true), which shows loading and starts controller.authenticate. The controller answers
 * through openMainScreen, closeView, showError, showRetryOption, showSubscriptionDialog or
 * reset(false). showError and showRetryOption each replace the retry view's listener, so the
 * latest call decides what retry does. Subclasses supply the loading, footer and retry views and
 * the token callback.
 */
package app.login

import android.content.Intent
import android.content.pm.ActivityInfo
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.View
import com.branera.branera.R.color as ColorIds
import com.branera.branera.R.layout as LayoutRes
import com.branera.branera.R.string as StringRes
import app.dialog.ViewIds
import app.auth.login.TokenRefresher as Auth0Authenticator
import app.auth.token.AuthTokenProvider.TokenCallback
import app.base.fragment.BaseFragment
import app.event.ContextHolder
import app.nav.PostLoginScreenController
import app.util.InstallationId
import com.branera.core.feedback2.Feedback2Activity
import com.branera.core.launcher.LauncherActivity
import com.branera.core.model.keyword.KeyRes
import org.kodein.di.Instance
import org.kodein.di.TT
import org.kodein.di.TypeToken
import org.kodein.di.generic

abstract class BaseLoginActivity<V : BaseLoginController.LoginView> : BaseFragment(),
    BaseLoginController.LoginView {

    /**
     * Each dependency is looked up through Kodein by type token with a null tag. The controller
     * token is star-projected and cast to the screen's view type V.
     */
    val controller: BaseLoginController<V> by Instance(
        generic<BaseLoginController<*>>() as TypeToken<BaseLoginController<V>>, null
    ).provideDelegate(this, BaseLoginActivity<*>::controller)
    val postLoginController: PostLoginScreenController<*, *, *, *> by Instance(
        generic<PostLoginScreenController<*, *, *, *>>(), null
    ).provideDelegate(this, BaseLoginActivity<*>::postLoginController)
    val auth0Authenticator: Auth0Authenticator by Instance(
        TT<Auth0Authenticator>(Auth0Authenticator::class.java), null
    ).provideDelegate(this, BaseLoginActivity<*>::auth0Authenticator)

    /**
     * Subclass views may be null, and every use here is null-safe.
     */
    abstract val loadingView: View?
    /** The button that signs in again after a failure. */
    open val retryView: View?
        get() = null
    abstract val footerView: View?
    open var loginButton: View? = null
    open var troubleLoggingInButton: View? = null
    /** The view that opens the trouble logging in dialog. */
    open val troubleView: View?
        get() = troubleLoggingInButton
    /**
     * Receives the results of the authenticator refreshes started from the subscription dialog and
     * the retry option.
     */
    abstract val authCallback: TokenCallback

    // The dialog shown when the troubleshooting option is selected
    private var bottomDialog: com.google.android.material.bottomsheet.BottomSheetDialog? = null

    private var isReAuth = false
    private var isTryAgain = false

    fun isReAuth() = isReAuth

    /**
     * LauncherActivity is started before this screen finishes, so the user lands on the launcher
     * rather than the previous task screen.
     */
    override fun openLauncher() {
        startActivity(Intent(this, LauncherActivity::class.java))
        closeView()
    }

    override fun showError(messageRes: Int) {
        growlToast(KeyRes(messageRes))

        // Re-enables the retry view and points it at reset(true), which runs the controller's
        // network check and authentication again.
        isTryAgain = true
        hideLoading()
        retryView?.setOnClickListener {
            reset(true)
        }
    }

    override fun openMainScreen() {
        startActivity(postLoginController.getMainActivityIntent(this))
        closeView()
    }

    override fun showSubscriptionDialog() {

        val dialogBuilder = androidx.appcompat.app.AlertDialog.Builder(this).apply {

            setMessage(StringRes.message_valid_subscription)

            setPositiveButton(
                StringRes.message_valid_subscription_positive
            ) { _, _ ->
                // Send the user to the website to renew the subscription
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://courses.example"))
                startActivity(intent)
            }

            setNegativeButton(
                StringRes.message_valid_subscription_negative
            ) { _, _ ->
                // refresh auth0 credentials
                auth0Authenticator.clearCredentials()
                // Stored credentials are cleared first, so the refresh must obtain new ones, and
                // the outcome goes to authCallback.
                auth0Authenticator.refreshToken(this@BaseLoginActivity, authCallback, true)
            }
        }
        showDialog(dialogBuilder)
    }

    /**
     * Called from onBackPressed, moves the task to background if the user is re-authenticating
     */
    fun moveToBackIfReAuth(): Boolean = when (isReAuth) {
        true -> {
            moveTaskToBack(true)
            true
        }
        false -> false
    }

    /**
     * Opens the trouble logging in dialog from the bottom of this screen.
     */
    fun showTroubleDialog() {
        // Each call builds a new sheet and holds it in bottomDialog so the contact-support
        // listener and onDestroy can dismiss it.
        bottomDialog = com.google.android.material.bottomsheet.BottomSheetDialog(this).apply {
            setContentView(LayoutRes.dialog_trouble_logging_in)

            findViewById<View>(ViewIds.dialog_trouble_logging_in_option_alt_login)
                ?.setOnClickListener {
                    with(postLoginController) {
                        with(getLoginIntent(this@BaseLoginActivity, true)) {

                            // The flag rides on the controller's login intent, and finish then
                            // removes this screen so the new login screen replaces it.
                            putExtra(ALTERNATIVE_LOGIN_FLAG, true)
                            startActivity(this)
                            finish()
                        }
                    }
                }

            findViewById<View>(ViewIds.dialog_trouble_logging_in_option_contact_support)
                ?.setOnClickListener {
                    val feedbackIntent = Feedback2Activity.newInstance(this@BaseLoginActivity, true)
                    startActivity(feedbackIntent)
                    // Only the sheet is dismissed, so this screen stays beneath the feedback
                    // screen.
                    bottomDialog?.dismiss()
                }

            findViewById<View>(ViewIds.dialog_trouble_logging_in_option_restore_defaults)?.let {
                // Shown only when the controller reports a configurable production URL. Tapping it
                // disables dev mode, forces the production URL and opens the launcher, which also
                // closes this screen.
                it.visibility = when (controller.hasStoredSession()) {
                    true -> {
                        it.setOnClickListener {
                            controller.resetAndRelaunch()
                        }
                        View.VISIBLE
                    }
                    false -> View.GONE
                }

            }
            
            bottomDialog = this
            show()

        }
    }

    fun showLoading() {

        // Posted to the UI thread because the controller can call back from authentication
        // callbacks. Retry and footer are also disabled so they can't be tapped while loading.
        runOnUiThread {
            loadingView?.visibility = View.VISIBLE
            retryView?.visibility = View.INVISIBLE
            retryView?.isEnabled = false
            footerView?.visibility = View.INVISIBLE
            footerView?.isEnabled = false
        }
    }

    fun hideLoading() {
        // Reverses showLoading, making retry and footer visible and tappable again.
        runOnUiThread {
            loadingView?.visibility = View.INVISIBLE
            retryView?.visibility = View.VISIBLE
            retryView?.isEnabled = true
            footerView?.visibility = View.VISIBLE
            footerView?.isEnabled = true
        }
    }

    override fun closeView() {
        finish()
    }

    /**
     * If [authenticationStatus] is true, shows the loading state and performs
     * [BaseLoginController.authenticate], otherwise shows the retry UI.
     */
    override fun reset(authenticationStatus: Boolean) {
        // Both the first load in onCreate and the retry from showError pass true. The controller's
        // handleAuthError passes false after a failure, which leaves the retry UI showing.
        when (authenticationStatus) {
            true -> {
                showLoading()
                controller.authenticate()
            }
            false -> {
                hideLoading()
            }
        }
    }

    override fun onBackPressed() {
        // During re-authentication, back sends the whole task to the background instead of closing
        // this screen.
        if (!moveToBackIfReAuth()) {
            super.onBackPressed()
        }
    }

    /**
     * Called when the view is created.
     * From here we set up the screen and begin authentication.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Publishes this screen as a ContextHolder event on the default EventBus, and onResume
        // posts it again each time the screen returns.
        org.greenrobot.eventbus.EventBus.getDefault().post(ContextHolder(this))

        // Ignore the orientation sensor on this screen.
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_NOSENSOR

        // A missing extras bundle or key counts as a normal login, not a re-authentication.
        isReAuth = intent.extras?.getBoolean(IS_REAUTHENTICATE_FLAG, false) ?: false

        // The default troubleView is troubleLoggingInButton, so the listener attaches only if a
        // subclass has set that button or overridden troubleView before this point.
        troubleView?.setOnClickListener { showTroubleDialog() }

        // On API N and above, the status bar takes colorPrimary, and the light-status-bar flag is
        // OR-ed in so existing flags are kept and icons draw dark.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            window?.apply {
                statusBarColor = androidx.core.content.ContextCompat.getColor(this@BaseLoginActivity, ColorIds.colorPrimary)
                decorView.systemUiVisibility = decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            }
        }

        // Authentication starts as soon as the screen is created.
        reset(true)
    }

    /**
     * Detaches this view from the [controller] and dismisses the dialog.
     */
    override fun onDestroy() {
        super.onDestroy()
        // Once the view is detached, the controller's getView()?. calls from late callbacks do
        // nothing.
        controller.detachView()
        bottomDialog?.dismiss()
        bottomDialog = null
    }

    override fun onResume() {
        super.onResume()
        eventBus.post(ContextHolder(this))
    }

    /**
     * The controller calls this after wiping the stored tokens, which happens on every
     * handleAuthError, so each failed authentication also removes the installation file.
     */
    override fun showAuthHelp() {
        // Delete the android installation file
        InstallationId.deleteInstallationFile(this)
    }

    override fun showRetryOption() {
        hideLoading()
        retryView?.setOnClickListener {
            // Unlike the listener set in showError, this retry refreshes the token through the
            // authenticator and reports to authCallback.
            auth0Authenticator.refreshToken(this, authCallback)
        }
    }

    companion object {
        /**
         * Read from the launching intent's extras in onCreate to set isReAuth.
         */
        const val IS_REAUTHENTICATE_FLAG = "IsReAuth"
        const val ALTERNATIVE_LOGIN_FLAG = "USING_ALT_LOGIN"
    }
}
