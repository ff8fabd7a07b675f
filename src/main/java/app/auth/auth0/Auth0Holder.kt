package app.auth.auth0

import com.auth0.android.Auth0
import com.auth0.android.authentication.AuthenticationAPIClient
import com.auth0.android.provider.WebAuthProvider

/**
 * Holds the Auth0 account and its authentication client. Both stay null until refresh() builds
 * them from the current clientId and domain, and each refresh builds them anew.
 */
abstract class Auth0Holder {

    abstract val clientId: String
    abstract val domain: String

    var auth0: Auth0? = null
        private set

    var authClient: AuthenticationAPIClient? = null
        private set

    /**
     * A new web login builder over the current account on every read, so one login's settings
     * never carry over to the next; null before the first refresh.
     */
    val auth0Wrapper: WebAuthProvider.Builder?
        get() = auth0?.let { WebAuthProvider.login(it) }

    fun refresh() {
        val account = Auth0(clientId, domain)
        // OIDC conformant, so renewAuth trades the refresh token at /oauth/token
        account.isOIDCConformant = true
        auth0 = account
        authClient = AuthenticationAPIClient(account)
    }
}
