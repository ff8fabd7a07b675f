/*
 * Base activity for the TV token login screen. It gets a TokenLoginPresenter through Kodein, shows
 * the presenter's messages in its error view, and hands token results back to the controller for
 * subscription checks. Back navigation can route to another login screen when the launching intent
 * asks for it.
 */
package h.d.a.auth.tokenlogin

import android.view.View
import android.widget.TextView
import app.auth.AuthService.AuthResult
import app.auth.token.AuthTokenProvider.TokenCallback
import app.login.BaseLoginActivity
import app.login.BaseLoginController
import org.kodein.di.Kodein
import org.kodein.di.KodeinAware
import org.kodein.di.generic.bind
import org.kodein.di.generic.instance
import org.kodein.di.generic.provider

abstract class LoginBaseActivity : BaseLoginActivity<TokenLoginPresenter.TokenLoginView>(), TokenLoginPresenter.TokenLoginView {

    /**
     * The getter builds a fresh callback on each read, and that callback re-binds this activity as
     * the view before verifying the result.
     */
    override val authCallback: TokenCallback
        get() = object : TokenCallback {
            override fun onTokenResult(authResult: AuthResult) {
                controller.view = this@LoginBaseActivity
                controller.verifySubscription(authResult)
            }
        }

    abstract val errorView: TextView?
    final override var loginButton: View? = null
    final override var troubleLoggingInButton: View? = null

    /**
     * The graph is built lazily on first use and extends the application's Kodein; with provider,
     * each lookup of the controller creates a new TokenLoginPresenter bound to this activity.
     */
    override val kodein: Kodein = Kodein.lazy {
        extend((applicationContext as KodeinAware).kodein)
        bind<BaseLoginController<*>>() with provider {
            TokenLoginPresenter(
                    view = this@LoginBaseActivity,
                    userSession = instance(),
                    logger = instance(),
                    clearDatabaseTask = instance(),
                    reAuthenticator = instance(),
                    parameterManager = instance(),
                    networkChecker = instance(),
                    tokenTaskProvider = instance(),
                    coroutineContextProvider = instance())
        }
    }

    override fun showError(key: String) {
        loadingView?.visibility = View.GONE
        errorView?.apply {
            visibility = View.VISIBLE
            text = key
        }
    }

    /**
     * When launched with USING_ALT_LOGIN set to true, back opens the login intent from
     * postLoginController and closes this screen instead of running the default back behaviour.
     */
    override fun onBackPressed() {
        intent?.let {
            if (it.getBooleanExtra("USING_ALT_LOGIN", false)) {
                startActivity(postLoginController.getLoginIntent(this, false))
                finish()
                return
            }
        }
        super.onBackPressed()
    }
}
