/*
 * Holds the outcome of one sync command run: cancellation, error, parsing errors, invalid-data
 * text, parsed entity, HTTP code and offline processing. The fields are exposed to Java through
 * @JvmField and also through explicit getters and setters. hasFailed and isSyncComplete derive the
 * overall status from them. A cancelled result counts as both failed and complete.
 */
package app.sync

import android.text.TextUtils
import java.net.HttpURLConnection

class SyncResult(@JvmField var syncCommandCancelled: Boolean = false,
                             @JvmField var error: Throwable? = null,
                             @JvmField var objectParsingErrors: MutableList<Throwable> = ArrayList(),
                             @JvmField var syncInvalidDataResult: String? = null,
                             @JvmField var syncEntityResult: Any? = null,
                             @JvmField var networkResponseCode: Int = -1,
                             @JvmField var processedOffline: Boolean = false) {
    fun getNetworkResponseCode(): Int {
        return networkResponseCode
    }

    fun getObjectParsingErrors(): List<Throwable> {
        return objectParsingErrors
    }

    fun isProcessedOffline(): Boolean {
        return processedOffline
    }

    fun getSyncEntityResult(): Any? {
        return syncEntityResult
    }

    fun getSyncInvalidDataResult(): String? {
        return syncInvalidDataResult
    }

    // True when the sync was cancelled or reported an error, invalid data or parsing errors
    fun hasFailed(): Boolean {
        // Whitespace-only invalid-data text does not count as a failure here, although
        // isSyncComplete treats any non-empty text as incomplete.
        return syncCommandCancelled || error != null || (syncInvalidDataResult.isNullOrBlank().not()
                || objectParsingErrors.isNotEmpty())
    }

    /**
     * Compares against HTTP 401.
     */
    fun isNotUnauthorized() = networkResponseCode != HttpURLConnection.HTTP_UNAUTHORIZED

    /**
     * Cancellation or offline processing is enough on its own. Otherwise the result needs no
     * error, empty invalid-data text, no parsing errors and a code from 200 to 399, so 304 passes
     * while 404 does not.
     */
    fun isSyncComplete() = syncCommandCancelled || (processedOffline ||
            (error == null && TextUtils.isEmpty(syncInvalidDataResult) && objectParsingErrors.isEmpty()
                    && isNotUnauthorized()
                    && (HttpURLConnection.HTTP_OK..399).contains(
                    networkResponseCode)))

    /**
     * The Kotlin property gets the JVM getter name syncComplete() so that it does not clash with
     * the isSyncComplete() method.
     */
    val isSyncComplete: Boolean
        @JvmName("syncComplete") get() = isSyncComplete()

    fun setError(error: Throwable?) {
        this.error = error
    }

    fun setNetworkResponseCode(networkResponseCode: Int) {
        this.networkResponseCode = networkResponseCode
    }

    fun setProcessedOffline(processedOffline: Boolean) {
        this.processedOffline = processedOffline
    }

    fun setSyncCommandCancelled(syncCommandCancelled: Boolean) {
        this.syncCommandCancelled = syncCommandCancelled
    }

    fun setSyncEntityResult(syncEntityResult: Any?) {
        this.syncEntityResult = syncEntityResult
    }

    fun setSyncInvalidDataResult(syncInvalidDataResult: String?) {
        this.syncInvalidDataResult = syncInvalidDataResult
    }
}
