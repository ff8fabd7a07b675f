/*
 * Declares the contract for an authentication session: syncing the user, fetching tokens,
 * interactive login, clearing the session and checking login state, with callbacks that report
 * each outcome.
 */
package app.auth

import app.auth.base.AuthCapabilities
import app.subscription.SubscriptionStateProvider.RolesCallback
import app.auth.token.AuthTokenProvider.TokenCallback
import org.joda.time.DateTime

interface AuthSession {


    interface TagProvider {
        fun getTag(): String
    }

    companion object Defaults {
        /**
         * This is a getter, so each read computes a new value: the current moment minus one day.
         * It is never a cached instant.
         */
        val defaultStartDate: DateTime
            get() = DateTime.now().minusDays(1)
    }

    interface StatusCallback {
        fun onFinished(success: Boolean)
    }


    fun syncUser(tokenCallback: TokenCallback, forceLogin: Boolean)
    fun fetchToken(tokenCallback: TokenCallback, forceLogin: Boolean)
    fun deliverResult(tokenCallback: TokenCallback, isSuccess: Boolean)
    fun requestLogin(callback: StatusCallback, forceLogin: Boolean)
    fun clearSession()
    fun reportFailure(callback: RolesCallback)
    fun getStore(): AuthCapabilities
    fun isLoggedIn(): Boolean
}
