/*
 * Runs a device-pairing sign-in in three background steps against ContentDownloader. generateNonce
 * gets a nonce key using the stored secret, fetchNoncePayload sends that secret and nonce to get a
 * client id, code and redirect URI, and exchangeCodeForToken trades the code plus the secret for
 * access and refresh tokens. The secret and nonce fields carry state between the steps, so the
 * calls only work in that order. Each step reports through its own callback interface and never
 * throws to the caller: error statuses, blank fields and exceptions all end in the matching
 * failure callback.
 */
package app.tvauth.token

import android.util.Log
import app.logging.Logger
import app.playback.settings.AppSettings
import app.playback.settings.AuthCredentialStore
import app.storage.scope.CoroutineContextProvider
import app.subscription.SubscriptionStateProvider
import app.util.AppUtils
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import java.security.SecureRandom

class TvAuthFetchTokenTaskProvider(
    private val parameterManager: AppSettings,
    private val tvAuthService: ContentDownloader,
    private val logger: Logger,
    private val auth0CredentialsManager: AuthCredentialStore,
    private val authorizationManager: SubscriptionStateProvider,
    private val coroutineContextProvider: CoroutineContextProvider
) {
    /**
     * Read from settings at construction and may be blank. Only ensureSecret, called from
     * generateNonce, replaces a blank value; the other two steps send whatever value it holds at
     * that moment.
     */
    private var secret: String = parameterManager.getNonce()
    /**
     * Null until generateNonce succeeds, and kept only in memory, unlike the secret.
     */
    private var nonce: String? = null

    /**
     * One job per step. Each call cancels the previous job of the same step before launching, so
     * repeated calls leave only the newest request of that kind active.
     */
    private var generateNonceJob: Job? = null
    private var getNoncePayloadJob: Job? = null
    private var getAuth0TokenJob: Job? = null

    fun fetchNoncePayload(listener: TokenPayloadCallback?) {
        // A missing nonce becomes an empty string; the blank check below reports failure and
        // stops before any request is sent.
        val nonce = this.nonce ?: ""

        if (nonce.isBlank()) {
            logger.logWarning(TAG, "Nonce is null or empty. Cannot continue with checking payload")
            listener?.onPayloadFailed()
            return
        }

        getNoncePayloadJob?.cancel()

        getNoncePayloadJob = coroutineContextProvider.ioScope().launch {
            try {

                // execute() runs the request synchronously, which is why it sits inside the
                // io-scope coroutine rather than on the caller's thread.
                val response = tvAuthService.getNoncePayload(secret, nonce).execute()
                val responseBody = response.body()

                if (!response.isSuccessful || responseBody == null) {
                    listener?.onPayloadFailed()
                    return@launch
                }

                handleNoncePayloadResponse(responseBody, listener)
            } catch (e: Exception) {
                val logMessage = Log.getStackTraceString(e)
                logger.logError(TAG, e, logMessage)

                listener?.onPayloadFailed()
            }
        }
    }

    fun handleNoncePayloadResponse(
        responseBody: ContentDownloader.NoncePayloadResponse,
        listener: TokenPayloadCallback?
    ) {
        // A null success counts as false, and each null payload field becomes "", so the blank
        // check treats missing and empty alike. For example, success=true with a null redirectUri
        // still fails.
        val success = responseBody.success ?: false
        val clientId = responseBody.payload?.clientId ?: ""
        val code = responseBody.payload?.code ?: ""
        val redirectUri = responseBody.payload?.redirectUri ?: ""

        if (!success || clientId.isBlank() || code.isBlank() || redirectUri.isBlank()) {
            listener?.onPayloadFailed()
            return
        }

        listener?.onPayloadReady(clientId, code, redirectUri)
    }

    fun generateNonce(listener: NonceCallback?) {
        ensureSecret()

        generateNonceJob?.cancel()
        generateNonceJob = coroutineContextProvider.ioScope().launch {
            try {

                val nonceResponse = tvAuthService.generateNonce(secret).execute()

                val nonceKey = nonceResponse.body()?.key ?: ""

                if (!nonceResponse.isSuccessful || nonceKey.isBlank()) {
                    logger.logWarning(TAG, "Something went horribly wrong with noncing")
                    listener?.onNonceFailed()
                    return@launch
                }

                // Kept so that fetchNoncePayload can check it later.
                nonce = nonceKey

                listener?.onNonceReceived(nonceKey)
            } catch (e: Exception) {
                val message = Log.getStackTraceString(e)
                logger.logError(TAG, e, message)

                listener?.onNonceFailed()
            }
        }
    }

    fun ensureSecret() {
        // Takes the first non-blank secret from three sources in turn: the value in memory, the
        // value persisted in settings, and a newly generated one that is stored back so later runs
        // reuse it.
        if (!secret.isBlank()) {
            return
        }

        secret = parameterManager.getNonce()

        if (!secret.isBlank()) {
            return
        }

        // Build a URL-safe secret from random bytes and persist it.
        val bytes = ByteArray(32)
        SecureRandom().nextBytes(bytes)
        // joinToString uses its default ", " separator, so the bytes 12 and -5 become "12, -5".
        // This decimal text, not the raw bytes, is what gets encoded.
        secret = bytes.joinToString { byte -> byte.toString() }
        secret =
            AppUtils.encodeBase64(secret).replace("+", "-").replace("/", "").replace("=", "").replace(" ", "")
        parameterManager.setNonce(secret)
    }

    fun exchangeCodeForToken(
        clientId: String,
        code: String,
        redirectUri: String,
        listener: TokenCallback?
    ) {
        getAuth0TokenJob?.cancel()

        getAuth0TokenJob = coroutineContextProvider.ioScope().launch {
            try {

                // The secret fills the codeVerifier parameter, so the token request carries the
                // same value the nonce requests sent.
                val response =
                    tvAuthService.fetchAuth0Token(
                        "authorization_code",
                        clientId, code, secret, redirectUri
                    ).execute()

                val tokenResponse = response.body()

                if (!response.isSuccessful || tokenResponse == null) {
                    listener?.onTokenFailed()
                    return@launch
                }

                // The user UUID is taken from the access token and the subscription state is
                // refreshed before the listener hears of success. A null access token is passed to
                // extractUuid as it is.
                parameterManager.setLastKnownUserUuid(
                    auth0CredentialsManager.extractUuid(tokenResponse.accessToken)
                )
                authorizationManager.refresh()

                // Missing tokens reach the listener as empty strings rather than null.
                listener?.onTokenReceived(
                    tokenResponse.accessToken ?: "",
                    tokenResponse.refreshToken ?: ""
                )
            } catch (e: Exception) {
                val message = Log.getStackTraceString(e)

                logger.logError(TAG, e, message)

                listener?.onTokenFailed()
            }
        }
    }

    interface TokenCallback {
        fun onTokenReceived(accessToken: String, refreshToken: String)
        fun onTokenFailed()
    }

    interface TokenPayloadCallback {
        fun onPayloadReady(clientId: String, code: String, redirectUri: String)
        fun onPayloadFailed()
    }

    interface NonceCallback {
        fun onNonceReceived(nonce: String)
        fun onNonceFailed()
    }

    companion object {
        const val TAG = "TvAuthFetchTokenTaskProvider"
    }
}
