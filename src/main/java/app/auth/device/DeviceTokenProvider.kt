/*
 * Fetches an OAuth token with the client-credentials grant by running a login call on a background
 * task and handing the result to a callback. fetchToken packs fixed account values, the grant name
 * and the caller's client id and secret into the task's argument list. doInBackground unpacks them
 * by position, calls the auth service and turns a success, an error body or a missing body into an
 * AuthResult. onPostExecute then stores the access token, refresh token and expiry in the app
 * settings when the result is a success, and invokes the callback in every branch.
 */
package app.auth.device

import android.os.AsyncTask
import app.auth.AuthService
import app.auth.token.AuthTokenProvider
import app.logging.Logger
import app.playback.settings.AppSettings
import com.branera.core.model.auth.ClientIdSecretAuthenticationModel
import com.branera.core.model.auth.GrantType
import com.branera.core.model.param.DateTimeParameter
import com.branera.core.model.param.ParameterType
import com.branera.core.model.param.StringParameter
import retrofit2.Retrofit
import java.io.IOException

class DeviceTokenProvider(
    private val parameterManager: AppSettings,
    private val service: AuthService,
    private val retrofit: Retrofit,
    private val logger: Logger
) : DeviceAuthTokenProvider {
    override fun fetchToken(clientId: String, clientSecret: String, tokenCallback: AuthTokenProvider.TokenCallback)
    {
        // The argument order must match the indexes read in doInBackground: username, password,
        // grant, client id, client secret. A new task is created per call because an AsyncTask
        // instance can be executed only once.
        FetchTokenTask(tokenCallback, service, retrofit, logger, parameterManager)
            .execute(uid, pwd, GrantType.CLIENT_CREDENTIALS.value, clientId, clientSecret)
    }

    /**
     * Nested rather than inner, so it holds no reference to the enclosing provider and gets
     * everything it needs through its constructor.
     */
    class FetchTokenTask(private val callback: AuthTokenProvider.TokenCallback,
                         private val service: AuthService, private val retrofit: Retrofit, private val logger: Logger, private val parameterManager: AppSettings)
        : AsyncTask<String, Void, AuthService.AuthResult>() {

        /**
         * Runs off the main thread. It returns null when the login call throws an IOException, and
         * onPostExecute turns that null into a generic error result.
         */
        override fun doInBackground(vararg strings: String): AuthService.AuthResult? {
            return try {
                val username = strings[0]
                val password = strings[1]
                val grantString = strings[2]
                val clientId = strings[3]
                val clientSecret = strings[4]
                val checkModel = ClientIdSecretAuthenticationModel(clientId, clientSecret)
                // The grant string is converted back into a GrantType; coming from fetchToken, it
                // is always CLIENT_CREDENTIALS.value.
                val request = AuthService.LoginRequest(username, password, GrantType.getFromString(grantString))
                val response = service.login(checkModel, request)
                // A successful response yields its body as is; if body() gives null, onPostExecute
                // reports the same generic error as for an IOException.
                if (response.isSuccessful()) {
                    response.body()
                }
                else if (response.errorBody() != null)
                {
                    // Only reached when errorBody() is non-null, so the converter never receives null
                    // here.
                    val converter = retrofit.responseBodyConverter<AuthService.AuthResult>(
                        AuthService.AuthResult::class.java, AuthService.AuthResult::class.java.annotations)
                    // The error body is parsed with the Retrofit instance's converter, so error
                    // fields sent by the server reach the callback instead of a generic message.
                    converter.convert(response.errorBody()) as AuthService.AuthResult
                }
                else {
                    AuthService.AuthResult(error = "Error occurred when processing error from server")
                }
            } catch (ex: IOException) {
                logger.logError(TAG, ex, "Error occurred when calling authenticate")
                null
            }
        }

        /**
         * Runs on the main thread after doInBackground. Tokens are saved before the callback, so a
         * caller that reads settings inside onTokenResult already sees the new values.
         */
        override fun onPostExecute(result: AuthService.AuthResult?) {
            if (result != null)
            {
                if (result.isSuccess)
                    saveTokens(parameterManager, result)

                callback.onTokenResult(result)
            }
            else
                callback.onTokenResult(AuthService.AuthResult(error = "Error occurred when calling authenticate" ))
        }

        /**
         * Each token is written only when present, so a response without a refresh token leaves
         * any previously stored refresh token in place. An expiration is always written.
         */
        private fun saveTokens(parameterManager: AppSettings, result: AuthService.AuthResult) {
            if (result.accessToken != null) {
                parameterManager.saveParameter(StringParameter(ParameterType.OAuthAccessToken, result.accessToken ?: ""))
            }

            if (result.refreshToken != null) {
                parameterManager.saveParameter(StringParameter(ParameterType.OAuthRefreshToken, result.refreshToken ?: ""))
            }

            // A missing, zero or negative expires value falls to the else branch; for example
            // expires 3600 gives seconds = 3600 for plusSeconds.
            val seconds = result.expires?.toInt() ?: -1
            if (seconds > 0) {
                parameterManager.saveParameter(DateTimeParameter(ParameterType.OAuthAccessTokenExpiration, org.joda.time.DateTime.now().plusSeconds(seconds)))
            } else {
                // No usable lifetime from the server: treat the token as expiring in one minute
                parameterManager.saveParameter(DateTimeParameter(ParameterType.OAuthAccessTokenExpiration, org.joda.time.DateTime.now().plusMinutes(1)))
            }
        }
    }

    companion object {
        private val uid = "DEVICE_AUTH_UID_PLACEHOLDER"
        private val pwd = "DEVICE_AUTH_PWD_PLACEHOLDER"
        private val TAG = DeviceTokenProvider::class.java.simpleName
    }
}
