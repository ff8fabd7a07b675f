/*
 * Keeps a random per-installation UUID in a file named INSTALLATION in the app's files directory
 * and caches it in sID after the first read. getInstallationId creates the file if it is missing
 * and then reads it back. deleteInstallationFile removes the file but leaves the cached sID
 * untouched.
 */
package app.util

import android.content.Context
import android.util.Log
import java.io.File
import java.io.FileOutputStream
import java.io.RandomAccessFile
import java.util.UUID

object InstallationId {

    const val INSTALLATION = "INSTALLATION"
    @JvmField
    var sID: String = ""

    fun deleteInstallationFile(context: Context?) {
        if (context == null) return
        try {
            val installation = File(context.filesDir, INSTALLATION)
            if (installation.exists()) {
                installation.delete()
            }
        } catch (e: SecurityException) {
            Log.e(this::class.java.simpleName, "Failed to delete installation file", e)
        }
    }

    /**
     * Synchronized so that concurrent first calls through this method do not both write a new
     * file. Any failure to write or read is rethrown as a RuntimeException.
     */
    @Synchronized
    fun getInstallationId(context: Context): String {
        if (sID.isBlank()) {
            val installation = File(context.filesDir, INSTALLATION)
            try {
                if (!installation.exists()) writeNewIdFile(installation)
                sID = readIdFile(installation)
            } catch (e : Exception) {
                throw RuntimeException(e);
            }
        }
        return sID
    }

    fun readIdFile(installation: File): String {
        RandomAccessFile(installation, "r").use { f ->
            val bytes = ByteArray(f.length().toInt())
            f.readFully(bytes)
            return String(bytes)
        }
    }

    fun writeNewIdFile(installation: File) {
        // Stores the UUID's 36-character text form as UTF-8 bytes, replacing any existing content.
        FileOutputStream(installation).use { out ->
            out.write(UUID.randomUUID().toString().toByteArray())
        }
    }
}
