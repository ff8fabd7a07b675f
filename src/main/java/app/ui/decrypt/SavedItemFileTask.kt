/*
 * Decrypts a file on a background thread by streaming it through a cipher into a file whose path
 * drops ".crypt", then reports back through a callback. doInBackground reads in 8 KB chunks and
 * checks progress at most once per half second. At each check it asks the callback whether to
 * continue, and a no drops the callback so the task goes silent. publishProgress feeds
 * onProgressUpdate, and the returned output path or null feeds onPostExecute, which turns null or
 * blank into an error key.
 */
package app.ui.decrypt

import android.os.AsyncTask
import android.text.TextUtils
import android.util.Log
import com.branera.branera.R.string as StringRes
import app.logging.Logger
import app.util.CipherFactory
import com.branera.core.model.keyword.Key
import com.branera.core.model.keyword.KeyRes
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import javax.crypto.CipherInputStream

/**
 * The callback is mutable so that a cancel seen mid-copy can null it, which suppresses every later
 * progress, result and error call.
 */
class SavedItemFileTask(val logger: Logger, private var callback: SavedItemFileCallback?) : AsyncTask<String, Float, String>() {
    interface SavedItemFileCallback {
        fun onResult(filename: String)
        fun onProgress(progress: Float)
        fun onError(keyRes: Key)
        fun shouldContinue(): Boolean
    }

    companion object {
        val TAG = SavedItemFileTask::class.java.simpleName

        const val INTERVAL_BROADCAST: Long = 500 // 0.5 sec
    }

    /**
     * Time of the last progress check in epoch millis; starting at zero makes the first chunk
     * always trigger a check.
     */
    private var lastUpdate: Long = 0

    override fun doInBackground(vararg param: String): String? {
        val filename = param[0]
        // Blank or whitespace-only paths yield null, which onPostExecute reports as the decrypt
        // error.
        if (TextUtils.isEmpty(filename.trim { it <= ' ' })) {
            return null
        }

        var cin: CipherInputStream? = null
        var fos: FileOutputStream? = null
        var outfile: String? = null
        val fis: FileInputStream
        // Assigned before the outer try so the finally block can close it; an open failure returns
        // early with nothing to close.
        try {
            fis = FileInputStream(filename)
        } catch (e: IOException) {
            logger.logError(TAG, e, Log.getStackTraceString(e))
            return null
        }

        try {
            var cancelled = false
            try {
                // source file length
                val fileLength = fis.channel.size()

                // output filename (remove .crypt extension)
                outfile = filename.replace(".crypt", "")
                fos = FileOutputStream(outfile)

                cin = CipherInputStream(fis, CipherFactory.create())
                val u = ByteArray(8192) // read buffer
                // progress
                var totalBytesRead: Long = 0
                var b: Int = cin.read(u)
                while (b != -1) {
                    fos.write(u, 0, b)

                    totalBytesRead += b.toLong()

                    // broadcast progress
                    if (System.currentTimeMillis() - lastUpdate > INTERVAL_BROADCAST) {
                        // A null callback never cancels; only a non-true answer from
                        // shouldContinue stops the copy.
                        if (callback != null && callback?.shouldContinue() != true) {
                            cancelled = true
                            callback = null
                            break
                        }
                        lastUpdate = System.currentTimeMillis()
                        // Decrypted bytes written over source size as a percent, e.g. 4,194,304 of
                        // 8,388,608 gives 50.0.
                        val progress = totalBytesRead.toFloat() / fileLength.toFloat() * 100
                        publishProgress(progress)
                    }

                    b = cin.read(u)
                }
            } catch (e: IOException) {
                logger.logError(TAG, e, Log.getStackTraceString(e))
                return null
            }

            if (cancelled) {
                return null
            }
        } finally {
            // Each close sits in its own try so one failing close still lets the others run; the
            // cipher stream goes first, then the output is flushed and closed.
            try {
                cin?.close()
            } catch (e: IOException) {
                logger.logError(TAG, e, Log.getStackTraceString(e))
            }

            try {
                fos?.flush()
                fos?.close()
            } catch (e: IOException) {
                logger.logError(TAG, e, Log.getStackTraceString(e))
            }

            try {
                fis.close()
            } catch (e: IOException) {
                logger.logError(TAG, e, Log.getStackTraceString(e))
            }
        }

        return outfile
    }

    override fun onPostExecute(result: String?) {
        super.onPostExecute(result)

        // Null from doInBackground (blank path, I/O failure or cancel) becomes empty and so takes
        // the error branch.
        val outfile = result?:""
        if (!TextUtils.isEmpty(outfile)) {
            callback?.onResult(outfile.trim { it <= ' ' })
        } else {
            callback?.onError(KeyRes(StringRes.couldnt_decrypt_file_error))
        }
    }

    override fun onProgressUpdate(vararg values: Float?) {
        super.onProgressUpdate(*values)
        val p = values.getOrNull(0)
        if(p != null) {
            callback?.onProgress(p)
        }
    }
}
