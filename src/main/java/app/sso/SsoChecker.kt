/*
 * Checks on an IO coroutine whether the user's email domain uses single sign-on, and opens a
 * dialog when the user must act. checkSso runs the check only with a non-null navigator and when
 * CoreApplication.isSSOChecked() is true. Depending on the server's answer, the check either
 * finishes, asks for SSO login, or refreshes the stored profile and asks for a recovery email when
 * none is set. One token provider built from the settings authorises both server calls.
 */
package app.sso

import android.util.Log
import app.logging.Logger
import h.d.a.navigation.AppNavigator
import app.storage.scope.CoroutineContextProvider
import app.session.UserSession
import h.d.a.s0.ssologin.SsoLoginRequiredDialog
import h.d.a.s0.ssoupdate.SsoUpdateRecoveryEmailDialog
import app.playback.settings.AppSettings
import app.storage.profile.UserDao
import com.branera.core.CoreApplication
import com.branera.core.auth.authorization.retrofit.AuthorizationService
import com.branera.core.model.auth.CoreMultiAuthProvider
import com.branera.core.model.profile.User
import kotlinx.coroutines.launch

class SsoChecker(
    private val service: AuthorizationService,
    private val parameterManager: AppSettings,
    private val coroutineContextProvider: CoroutineContextProvider,
    private val logger: Logger,
    private val session: UserSession,
    private val userDao: UserDao
) {

    /**
     * Built once from the settings and shared by both requests and the recovery email dialog.
     */
    private val tokenProvider = CoreMultiAuthProvider(parameterManager)

    fun checkSso(fragmentContainer: AppNavigator?) {
        if (fragmentContainer != null && CoreApplication.isSSOChecked()) {
            checkSsoAndNavigate(object : SsoCallback {
                // Runs only when the domain does not use SSO or a recovery email exists; the
                // dialog branches never call it.
                override fun onComplete() {
                    CoreApplication.disableSSO()
                }
            }, fragmentContainer)
        }
    }

    private fun checkSsoAndNavigate(callback: SsoCallback, fragmentContainer: AppNavigator) {
        coroutineContextProvider.ioScope.launch {
            val verifiedEmailMatch = parameterManager.getLastKnownUserEmail().substringAfter("@")
            if (!isSsoEnabled(verifiedEmailMatch)) {
                callback.onComplete()
            } else if (
                !parameterManager.isSsoLogin
            ) {
                // The domain uses SSO but the user did not sign in with it, so SSO login is
                // requested.
                fragmentContainer.onItemSelected(
                    SsoLoginRequiredDialog(session)
                )
            } else {
                val recoveryEmail = syncUserProfile()

                if (recoveryEmail.isNotBlank()) {
                    callback.onComplete()
                } else {
                    fragmentContainer.onItemSelected(
                        SsoUpdateRecoveryEmailDialog(
                            currentRecoveryEmail = recoveryEmail,
                            auth0Id = parameterManager.lastKnownUserAuth0Id,
                            userDao = userDao,
                            tokenProvider = tokenProvider,
                            coroutineContextProvider = coroutineContextProvider,
                            logger = logger,
                            service = service
                        )
                    )
                }
            }
        }
    }

    /**
     * Fetches the profile, merges it into the stored user, saves it and returns the recovery
     * email. A missing body or any thrown error gives an empty string, which the caller treats as
     * needing the update dialog.
     */
    private fun syncUserProfile(): String {
        var recoveryEmail = ""
        try {
            service.fetchRecoveryEmail(tokenProvider, parameterManager.lastKnownUserAuth0Id)
                .execute().body()?.let {
                    // Because null is turned into empty here, the merged user always takes the
                    // server's recovery email, even an empty one.
                    it.recoveryEmail = it.recoveryEmail ?: ""
                    val profileUpdate = userDao.getOrCreateUser().apply {
                        id = it.id
                        username = it.username ?: username
                        email = it.email ?: email
                        firstName = it.firstName ?: firstName
                        lastName = it.lastName ?: lastName
                        // The server value wins, then the stored one, then false, so a null server
                        // value and a null stored value give false.
                        betaFeatures = it.betaFeatures ?: betaFeatures ?: false
                        onboarded = it.onboarded ?: onboarded ?: false
                        playgroundBanned = it.playgroundBanned ?: playgroundBanned ?: false
                        labBanned = it.labBanned ?: labBanned ?: false
                        this.recoveryEmail = it.recoveryEmail ?: this.recoveryEmail
                        userId = it.uuid ?: userId
                    }

                    userDao.insertOrUpdate(profileUpdate)

                    recoveryEmail = it.recoveryEmail ?: ""
                }
        } catch (t: Throwable) {
            logger.logError("SSOChecker", t, Log.getStackTraceString(t))
        }
        return recoveryEmail
    }

    private fun isSsoEnabled(
        verifiedEmailMatch: String
    ) = try {
        // Only a body reading true, in any letter case, counts as enabled. A null body, other text
        // or an error gives false, so the check completes.
        service.sendVerificationEmail(tokenProvider, verifiedEmailMatch).execute()
            .body()?.charStream()?.readText()?.toBoolean() == true
    } catch (t: Throwable) {
        logger.logError("SSOChecker", t, Log.getStackTraceString(t))
        false
    }

    internal interface SsoCallback {
        fun onComplete()
    }
}

/**
 * The stored profile of the signed-in user, or a new empty one when none is stored yet.
 */
private fun UserDao.getOrCreateUser(): User = getAll().firstOrNull() ?: User()
