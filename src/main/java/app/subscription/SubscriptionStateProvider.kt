package app.subscription

import com.branera.core.model.UserSubscriptionState

/**
 * Loads the user's subscription state (from the user's roles) and reports it through a callback.
 */
interface SubscriptionStateProvider {

    fun requestRoles(callback: RolesCallback)

    /**
     * Loads the state again, with no one waiting for the result.
     */
    fun refresh()

    interface RolesCallback {
        fun onStateLoaded(role: UserSubscriptionState)
    }
}
