/*
 * Decrypts a saved encrypted file into a copy in internal storage on the IO scope, streaming it
 * through a cipher and reporting progress, the output path or an error to a DecryptListener.
 * decrypt does all the work inside one async block, timed by a Firebase Performance trace that is
 * stopped before each normal return. notifyProgress and notifyDecryptedPath pass listener
 * callbacks to runInBackground, which launches them on the main scope. The copy stops once the
 * listener is no longer current or the coroutine is cancelled, and the partial output is deleted
 * in that case or after an I/O failure.
 */
package app.ui.decrypt

import android.util.Log
import com.branera.branera.R.string as StringRes
import app.logging.Logger
import app.storage.scope.CoroutineContextProvider
import app.util.CipherFactory
import app.util.StoragePath
import com.google.firebase.perf.FirebasePerformance
import com.branera.core.model.SavedItem
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import javax.crypto.CipherInputStream
import kotlinx.coroutines.async
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class AssetDecryptor(
    private val logger: Logger,
    private val coroutineContextProvider: CoroutineContextProvider
) : VideoDecryptor {

    override fun decrypt(
        downloadedItem: SavedItem?,
        listener: DecryptListener?
    ) = coroutineContextProvider.ioScope().async {
        val firebasePerf = FirebasePerformance.getInstance()
        val trace = firebasePerf.newTrace("AssetDecryptor")
        trace.start()

        // With no listener there is nobody to tell, so the call ends after recording why on the
        // trace.
        if (listener == null) {
            trace.putAttribute("Error", "Listener is null")
            trace.stop()
            return@async
        }

        // A null item and a null or blank path both end here, with the error sent straight from
        // the IO scope rather than through notifyDecryptedPath.
        val savedContentUrl = downloadedItem?.savedItemPath ?: ""
        if (savedContentUrl.isBlank()) {
            listener.onError(StringRes.couldnt_decrypt_file_error)
            trace.putAttribute("Error", "Failed to decrypt local asset")
            trace.stop()
            return@async
        }

        // This writes the same trace attribute each time, so the last failure recorded wins. It
        // does not set failed, so errors while closing streams are only logged.
        val handleIOException: ((IOException) -> Unit) = { e: IOException ->
            val errorMessage = Log.getStackTraceString(e)
            trace.putAttribute("Error", errorMessage)
            logger.logError(TAG, e, errorMessage)
        }

        var decryptedVideoPath: String? = null
        var inputStream: FileInputStream? = null
        var outputStream: FileOutputStream? = null
        var cipherInputStream: CipherInputStream? = null
        var failed = false

        try {
            // Open streams
            inputStream = FileInputStream(savedContentUrl)
            // This is the encrypted file's byte count, and progress is measured against it.
            val length = inputStream.channel.size()

            val internalPath = StoragePath.getInternalPath(null, logger)
            // For "/a/b/clip.mp4.crypt" this keeps "/clip.mp4.crypt", and replace gives
            // "/clip.mp4". The kept slash joins it to internalPath. Every ".crypt" in the name is
            // removed, not only a trailing one.
            val outputFileName = savedContentUrl.substring(savedContentUrl.lastIndexOf("/"))
                .replace(".crypt", "") // Cut the cipher suffix
            // This is set before the output stream opens, so the cleanup below can find the file
            // however far the copy got.
            decryptedVideoPath = internalPath + outputFileName
            outputStream = FileOutputStream(decryptedVideoPath)

            cipherInputStream = CipherInputStream(inputStream, CipherFactory.createCipher())

            // Write the file
            val buffer = ByteArray(BUFFER_SIZE)
            var total: Long = 0
            var read = 0
            // Starting at 0 makes the first chunk always report progress.
            var notifyTimestamp = 0L

            // Currency and cancellation are checked before each read, so no further chunk is read
            // or written once the result is unwanted.
            while (listener.isCurrent() && isActive && cipherInputStream.read(buffer).also { read = it } != -1) {
                outputStream.write(buffer, 0, read)
                total += read.toLong()

                if (System.currentTimeMillis() - notifyTimestamp > INTERVAL_BROADCAST) {
                    notifyTimestamp = System.currentTimeMillis()
                    // Reports fire at most once per 500 ms. For example, 4 MiB written of a 16 MiB
                    // input reports 25.0, and the final 100 may never be sent.
                    notifyProgress(listener, total.toFloat() / length * 100)
                }
            }
        } catch (e: IOException) {
            failed = true
            handleIOException(e)
        } finally {
            // Close streams
            try {
                // Closing the CipherInputStream also closes the input it wraps; the later
                // inputStream close covers failures before the cipher stream existed.
                cipherInputStream?.close()
            } catch (ignored: IOException) {
                handleIOException(ignored)
            }

            try {
                outputStream?.flush()
                outputStream?.close()
            } catch (ignored: IOException) {
                handleIOException(ignored)
            }

            try {
                inputStream?.close()
            } catch (ignored: IOException) {
                handleIOException(ignored)
            }
        }

        // When abandoned, the partial output file is deleted and the listener gets no result;
        // after a read or write failure it is deleted and a current listener gets an error.
        if (!failed && listener.isCurrent() && isActive) {
            // Both checks repeat here because the loop also ends when they turn false, not only at
            // end of file.
            notifyDecryptedPath(listener, decryptedVideoPath)
        } else {
            if (failed && listener.isCurrent() && isActive) {
                // A null path makes notifyDecryptedPath send the decrypt error.
                notifyDecryptedPath(listener, null)
            }
            if (!decryptedVideoPath.isNullOrBlank()) {
                File(decryptedVideoPath).apply {
                    if (this.exists()) {
                        this.delete()
                    }
                }
            }
        }

        trace.stop()
    }

    /**
     * Null, empty or blank paths become an error callback; otherwise the trimmed path goes to
     * onDecrypted.
     */
    fun notifyDecryptedPath(
        listener: DecryptListener,
        decryptedVideoPath: String?
    ) {
        runInBackground {
            val validDecryptedVideoPath = (decryptedVideoPath ?: "")

            if (validDecryptedVideoPath.isNotBlank()) {
                listener.onDecrypted(validDecryptedVideoPath.trim())
            } else {
                listener.onError(StringRes.couldnt_decrypt_file_error)
            }
        }
    }

    fun notifyProgress(
        listener: DecryptListener,
        progress: Float
    ) {
        runInBackground {
            listener.onProgress(progress)
        }
    }

    /**
     * Starts a new coroutine on the main scope and returns without waiting, so callbacks run on
     * that scope's dispatcher rather than in the caller's coroutine.
     */
    fun runInBackground(code: () -> Unit) {
        coroutineContextProvider.mainScope().launch {
            code.invoke()
        }
    }

    companion object {
        val TAG: String = AssetDecryptor::class.java.simpleName
        /**
         * Bytes read per chunk.
         */
        const val BUFFER_SIZE = 8192
        /**
         * Minimum milliseconds between progress reports.
         */
        const val INTERVAL_BROADCAST: Long = 500
    }

}
