/*
 * Supplies the token callback for re-authentication screens: each result first re-binds this
 * activity as the controller's view, then goes to verifySubscription.
 */
package h.d.a.auth.reauth

import app.auth.AuthService.AuthResult
import app.auth.token.AuthTokenProvider.TokenCallback
import app.login.BaseLoginActivity

abstract class AuthBaseActivity : BaseLoginActivity<ReAuthPresenter.ReAuthView>(), ReAuthPresenter.ReAuthView {

    override val authCallback
        get() = object : TokenCallback {
            override fun onTokenResult(authResult: AuthResult) {
                controller.view = this@AuthBaseActivity
                controller.verifySubscription(authResult)
            }
        }
}
