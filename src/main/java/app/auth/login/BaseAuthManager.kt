/*
 * Renews Auth0 credentials and turns them into a locally stored user. A refresh starts from the
 * stored refresh token through renewAuth, and if that fails, refreshToken falls back to
 * startLogin, which each subclass supplies. Every successful path stores the new credentials first
 * and then calls fetchUserProfile, because that method reads the access token back from the
 * credential store. fetchUserProfile saves the profile to the user DAO and to settings, and it is
 * where the TokenCallback finally fires. All failures go through deliverError instead.
 */
package app.auth.login

import android.app.Activity
import app.auth.auth0.Auth0Holder
import app.auth.AuthService.AuthResult
import app.auth.token.AuthTokenProvider.TokenCallback
import app.storage.profile.UserDao
import app.playback.settings.AppSettings
import app.playback.settings.AuthCredentialStore
import app.util.AppUtils
import com.auth0.android.authentication.AuthenticationException
import com.auth0.android.result.Credentials
import com.auth0.android.result.UserProfile
import com.branera.core.model.UserSubscriptionState
import com.branera.core.model.param.DateTimeParameter
import com.branera.core.model.param.ParameterType
import com.branera.core.model.param.StringParameter
import com.branera.core.model.profile.User
import com.auth0.android.callback.BaseCallback
import org.joda.time.DateTime

abstract class BaseAuthManager(
    val auth0Provider: Auth0Holder,
    val credentialsManager: AuthCredentialStore,
    private val userDao: UserDao,
    val parameterManager: AppSettings
) : TokenRefresher {
    /**
     * Refreshes the holder once at construction, before any of its clients is read.
     */
    init {
        auth0Provider.refresh()
    }

    /**
     * Resets the session to a logged-out state: tokens blank, expiry in the past, subscription
     * Inactive, and then the credential store itself cleared.
     */
    override fun clearCredentials() {
        val accessTokenParameter = StringParameter(ParameterType.OAuthAccessToken, "")
        val refreshTokenParameter = StringParameter(ParameterType.OAuthRefreshToken, "")
        // The expiry is set to one year before now rather than left empty, so the stored value is
        // a real date that has already passed.
        val expirationParameter =
            DateTimeParameter(ParameterType.OAuthAccessTokenExpiration, DateTime.now().minusYears(1))
        parameterManager.saveParameter(accessTokenParameter)
        parameterManager.saveParameter(refreshTokenParameter)
        parameterManager.saveParameter(expirationParameter)
        parameterManager.saveIntegerParameter(ParameterType.UserSubscriptionState, UserSubscriptionState.Inactive.id)
        credentialsManager.clearCredentials()
    }

    /**
     * A null refresh token is mapped to an empty string, so null and blank both fail at once
     * without a network call. On success the callback is not called here; fetchUserProfile
     * delivers the result after it loads the profile.
     */
    override fun refreshAccessToken(tokenCallback: TokenCallback) {
        val refreshToken = credentialsManager.credentials.refreshToken ?: ""
        if (refreshToken.isBlank()) {
            deliverError(tokenCallback, "RefreshToken is null")
            return
        }
        val client = auth0Provider.authClient
        if (client != null) {
            client.renewAuth(refreshToken).start(object : BaseCallback<Credentials, AuthenticationException> {
                override fun onFailure(error: AuthenticationException) {
                    deliverError(tokenCallback, error.getDescription())
                }

                override fun onSuccess(credentials: Credentials?) {
                    storeCredentials(credentials)
                    fetchUserProfile(tokenCallback)
                }
            })
        } else {
            deliverError(tokenCallback, "AuthenticationAPIClient is null")
        }
    }

    override fun refreshToken(
        activity: Activity?,
        tokenCallback: TokenCallback,
        skipSilentRefresh: Boolean
    ) {
        // Both paths can end in startLogin, which needs an activity, so a null activity fails at
        // once.
        if (activity == null) {
            deliverError(tokenCallback, "Activity is null")
        } else {
            auth0Provider.refresh()
            if (skipSilentRefresh) {
                startLogin(activity, tokenCallback)
            } else {
                // Falls back to the interactive login when the silent refresh fails
                refreshAccessToken(object : TokenCallback {
                    override fun onTokenResult(authResult: AuthResult) {
                        if (authResult.isSuccess) {
                            tokenCallback.onTokenResult(authResult)
                        } else {
                            startLogin(activity, tokenCallback)
                        }
                    }
                })
            }
        }
    }

    abstract fun startLogin(activity: Activity, tokenCallback: TokenCallback)
    /**
     * Builds a result with only the error text set. A null message becomes an empty string, so the
     * field is never null.
     */
    fun deliverError(tokenCallback: TokenCallback, error: String?) {
        val result = AuthResult()
        result.error = if (error != null) error else ""
        tokenCallback.onTokenResult(result)
    }

    fun storeCredentials(credentials: Credentials?) {
        credentialsManager.saveCredentials(credentials)
    }

    /**
     * The email is the profile email if it is valid, else the name if that is a valid email, else
     * it stays empty. The ids come from the sub claim and a custom uuid claim, and toString on an
     * absent claim yields the text "null". All other User fields are passed as null.
     */
    fun saveUserProfile(userProfile: UserProfile) {
        var emailAddress: String? = ""
        if (AppUtils.isValidEmail(userProfile.getEmail())) {
            emailAddress = userProfile.getEmail()
        } else if (AppUtils.isValidEmail(userProfile.getName())) {
            emailAddress = userProfile.getName()
        }
        val auth0Id = userProfile.getExtraInfo().get("sub").toString()
        val uuid = userProfile.getExtraInfo().get("https://branera.com/auth/uuid").toString()
        val user = User(
            null,
            userProfile.getNickname(),
            userProfile.getName(),
            userProfile.getFamilyName(),
            emailAddress,
            null,
            null,
            null,
            null,
            null,
            null,
            null,
            null,
            null,
            null,
            null,
            auth0Id,
            null,
            null,
            null,
            null,
            null,
            null,
            null,
            null,
            null,
            null,
            null,
            userProfile.getPictureURL(),
            null,
            uuid,
            null,
            null,
            null,
            null,
            null
        )
        userDao.insertOrUpdate(user)
        parameterManager.setLastKnownUserEmail(emailAddress)
    }

    /**
     * The guards run in this order: Auth0, then API client, then access token. Each fails with its
     * own message and sends no request. The profile request is asynchronous, and only its
     * callbacks reach tokenCallback.
     */
    fun fetchUserProfile(tokenCallback: TokenCallback) {
        if (auth0Provider.auth0 == null) {
            deliverError(tokenCallback, "Auth0 is null")
            return
        }
        val apiClient = auth0Provider.authClient
        if (apiClient == null) {
            deliverError(tokenCallback, "AuthenticationAPIClient is null")
            return
        }
        val accessToken = credentialsManager.credentials.accessToken ?: ""
        if (accessToken.isBlank()) {
            deliverError(tokenCallback, "AccessToken is null")
            return
        }
        apiClient.userInfo(accessToken).start(object : BaseCallback<UserProfile, AuthenticationException> {
            override fun onSuccess(payload: UserProfile?) {
                // The payload is asserted non-null, so a null profile throws here and
                // tokenCallback is not reached.
                val userProfile = payload!!
                saveUserProfile(userProfile)
                val result = AuthResult()
                result.username = userProfile.getNickname() ?: ""
                // Overwrites the email saved by saveUserProfile and adds a third fallback that
                // reads the email from the access token. Any exception in this block is swallowed,
                // so the result is still delivered.
                try {
                    if (AppUtils.isValidEmail(userProfile.getEmail())) {
                        parameterManager.setLastKnownUserEmail(userProfile.getEmail())
                    } else if (AppUtils.isValidEmail(userProfile.getName())) {
                        parameterManager.setLastKnownUserEmail(userProfile.getName())
                    } else {
                        val email = credentialsManager.extractEmail(accessToken)
                        parameterManager.setLastKnownUserEmail(email)
                    }
                } catch (t: Throwable) {
                }
                // A blank uuid leaves the previously stored value untouched.
                val userUuid = credentialsManager.extractUuid(accessToken)
                if (!userUuid.isBlank()) {
                    parameterManager.setLastKnownUserUuid(userUuid)
                }
                parameterManager.setLastTimeLoggedIn(DateTime.now())
                val subject = credentialsManager.extractSubject(accessToken)
                parameterManager.setLastKnownUserAuth0Id(subject)
                var isSsoLogin = false
                val ssoLoginObject =
                    userProfile.getExtraInfo().get("https://branera.com/auth/SSOLogin")
                // Only a Boolean claim counts. A missing claim, or one of another type such as the
                // string "true", leaves the flag false.
                if (ssoLoginObject != null && ssoLoginObject is Boolean) {
                    isSsoLogin = ssoLoginObject
                }
                parameterManager.setSsoLogin(isSsoLogin)
                tokenCallback.onTokenResult(result)
            }

            override fun onFailure(error: AuthenticationException) {
                // The stored credentials are cleared before the error is reported, even though the
                // token exchange that produced them succeeded.
                credentialsManager.clearCredentials()
                deliverError(tokenCallback, error.message)
            }
        })
    }
}
