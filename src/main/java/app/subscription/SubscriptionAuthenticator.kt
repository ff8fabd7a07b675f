package app.subscription

import android.util.Log
import app.logging.Logger
import app.playback.settings.AppSettings
import app.storage.scope.CoroutineContextProvider
import com.auth0.android.jwt.JWT
import com.branera.core.auth.authorization.retrofit.AuthorizationService
import com.branera.core.model.UserSubscriptionState
import com.branera.core.model.auth.CoreMultiAuthProvider
import com.branera.core.model.param.ParameterType
import kotlinx.coroutines.launch

/**
 * Loads the signed-in user's roles, turns their names into a subscription state and stores it in
 * the settings, where login and content access read it. When the roles can't be loaded the stored
 * state stays and is reported.
 */
class SubscriptionAuthenticator(
    private val authApi: AuthorizationService,
    private val appSettings: AppSettings,
    private val logger: Logger,
    private val scopeProvider: CoroutineContextProvider
) : SubscriptionStateProvider {

    private val tokenProvider = CoreMultiAuthProvider(appSettings)

    /**
     * The state is stored before the callback hears of it, on the main scope.
     */
    override fun requestRoles(callback: SubscriptionStateProvider.RolesCallback) {
        scopeProvider.ioScope().launch {
            val state = loadState()
            scopeProvider.mainScope().launch {
                callback.onStateLoaded(state)
            }
        }
    }

    override fun refresh() {
        scopeProvider.ioScope().launch {
            loadState()
        }
    }

    // Blocks on the roles request, so it runs on the io scope.
    private fun loadState(): UserSubscriptionState {
        try {
            // A TV sign-in (a code exchanged for tokens) stores no user id: its token names the user.
            val userId = appSettings.lastKnownUserAuth0Id.ifBlank { runCatching { JWT(appSettings.newAuthAccessToken).subject }.getOrNull() ?: "" }
            val response = authApi.getUserRoles(tokenProvider, userId).execute()
            val roles = response.body()
            if (response.isSuccessful && roles != null) {
                // The most privileged role the user holds wins; no known role gives Inactive.
                val state = UserSubscriptionState.getProperStateFrom(roles.mapNotNull { it.name })
                appSettings.saveIntegerParameter(ParameterType.UserSubscriptionState, state.id)
                return state
            }
            logger.logWarning(TAG, "Roles request failed with code ${response.code()}")
        } catch (e: Exception) {
            logger.logError(TAG, e, Log.getStackTraceString(e))
        }
        return appSettings.getUserSubscriptionState()
    }

    companion object {
        const val TAG = "SubscriptionAuthenticator"
    }
}
