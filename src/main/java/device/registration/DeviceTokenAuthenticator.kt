/*
 * Registers the device once and reports the outcome to a listener. If AppSettings already marks
 * the device as registered, the listener is called at once. Otherwise a background AsyncTask
 * requests a registration token, uses it to register the client, records the outcome in
 * AppSettings, and reports back on the main thread. The helpers log network IOExceptions and
 * return null, so the task only ever sees results or nulls.
 */
package device.registration

import android.annotation.SuppressLint
import android.os.AsyncTask

import com.fasterxml.jackson.core.JsonParseException
import com.branera.core.model.param.ParameterType

import app.auth.AuthService
import app.identity.BaseIdentifier
import app.logging.Logger
import app.playback.settings.AppSettings

import java.io.IOException

class DeviceTokenAuthenticator(private val parameterManager: AppSettings,
                               private val deviceService: DeviceRegistrationClient,
                               private val logger: Logger): DeviceAuthenticator {

    companion object {
        private val TAG = DeviceTokenAuthenticator::class.java.simpleName
    }

    @SuppressLint("StaticFieldLeak")
    override fun registerDevice(clientId: String, clientSecret: String, listener: DeviceAuthenticator.RegistrationListener) {
        // This short path answers on the caller's thread with an empty AuthService.AuthResult and
        // makes no request.
        if (isRegistered()) {
            listener.onRegistered(AuthService.AuthResult())
        } else {
            // The device model is read on the calling thread, before the task starts.
            val clientModel = BaseIdentifier.getModel()
            object : AsyncTask<Void, Void, DeviceRegistrationClient.RegisterDeviceResult>() {
                override fun doInBackground(vararg voids: Void): DeviceRegistrationClient.RegisterDeviceResult {
                    var result: DeviceRegistrationClient.RegisterDeviceResult? = null
                    try {
                        val tokenResult = getDeviceToken(clientId)
                        if (tokenResult != null && tokenResult.isSuccess()) {
                            // A successful token reply without a token is sent as an empty string.
                            result = requestRegistration(clientId, clientSecret, tokenResult.token ?: "", clientModel)
                            if (result != null && result.isSuccess()) {
                                // Only a successful registration sets the flag. A good token
                                // followed by a failed registration leaves both the stored flag
                                // and the stored id unchanged.
                                parameterManager.setDeviceRegistered(true)
                            }
                        }
                        // No valid token: forget the stored id and mark the device as unregistered
                        if (tokenResult == null || !tokenResult.isSuccess()) {
                            parameterManager.saveStringParameter(ParameterType.AppStoredId, "")
                            parameterManager.setDeviceRegistered(false)
                        }
                    } catch (ex: JsonParseException) {
                        logger.logError(TAG, ex, "Error occurred when calling registerDevice")
                    }
                    // A null result, from no token, a failed call or a parse error, becomes a
                    // failed result, so the listener never receives null.
                    return result ?: DeviceRegistrationClient.RegisterDeviceResult(false, "failed to register device")
                }

                // This runs on the main thread after doInBackground returns.
                override fun onPostExecute(result: DeviceRegistrationClient.RegisterDeviceResult) {
                    listener.onRegistered(result)
                }


            }.execute()
        }
    }

    /**
     * Returns the parsed body, which is null for an unsuccessful reply, or null after logging a
     * network IOException.
     */
    private fun getDeviceToken(clientId: String): DeviceRegistrationClient.DeviceTokenResult? {
        val tokenModel = DeviceRegistrationClient.DeviceTokenRequestModel.create(clientId)
        return try {
            deviceService.getDeviceToken(tokenModel).body()
        } catch (e: IOException) {
            logger.logError(TAG, e, "Error occurred when calling getDeviceToken")
            null
        }
    }
    private fun isRegistered(): Boolean = parameterManager.isDeviceRegistered()

    private fun requestRegistration(clientId: String, clientSecret: String, token: String,
                                    clientModel: String): DeviceRegistrationClient.RegisterDeviceResult? {
        val tokenModel = DeviceRegistrationClient.DeviceRegistrationRequestModel.create(clientId, clientSecret, token, clientModel)
        return try {
            deviceService.registerDevice(tokenModel).body()
        } catch (e: IOException) {
            logger.logError(TAG, e, "Error occurred when calling registerDevice")
            null
        }
    }
}
