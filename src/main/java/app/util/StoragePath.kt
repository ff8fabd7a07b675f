/*
 * Finds and prepares writable folders for saved files: an internal BraneRa folder under the app's
 * files dir, and an external folder. The external folder comes from secondary volumes, from
 * storage roots found in environment variables or a list of known mount points, and then from the
 * app's and the primary external storage. isUsableDir checks each candidate: it creates the folder
 * if missing, then proves it is writable by creating, writing and deleting a probe file through
 * isWritablePath and writeTestFile. clearCryptFiles resolves both paths and deletes files inside
 * them.
 */
package app.util

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.os.Environment
import android.text.TextUtils
import androidx.core.content.ContextCompat
import app.logging.Logger
import com.branera.core.CoreApplication
import java.io.File
import java.io.IOException
import java.io.PrintWriter
import java.util.regex.Pattern

object StoragePath {
    @JvmField
    val TAG: String = StoragePath::class.java.simpleName

    /**
     * Folder name appended under every storage root except the secondary-volume files dir returned
     * by getSdCardPathFromFilesDirs.
     */
    const val SAVED_VIDEOS_DIRECTORY = "BraneRa"

    @JvmField
    val DIR_SEPARATOR: Pattern = Pattern.compile("/")

    /**
     * Probes a directory by creating a file named test plus a number from 0 to 99 inside path.
     * Returns true only when that file was newly created and then written; an existing file of
     * that name or an IOException gives false.
     */
    fun isWritablePath(path: String): Boolean {
        val filename = "/test${(Math.random() * 100).toInt()}.txt"
        val testWriteFile = File("$path$filename")

        var res = false

        try {
            if (testWriteFile.createNewFile()) {
                res = writeTestFile(testWriteFile)
            }
        } catch (ex: IOException) {
        } finally {
            // Runs after success, a failed create or an exception alike, so the probe removal is
            // attempted on every outcome.
            testWriteFile.delete()
        }

        return res
    }

    /**
     * Writes two lines and returns false when opening the writer throws; the finally block flushes
     * and closes a writer only if one was opened.
     */
    fun writeTestFile(testWriteFile: File): Boolean {
        var outWriter: PrintWriter? = null
        try {
            outWriter = PrintWriter(testWriteFile)
            outWriter.println("testWrite0")
            outWriter.println("testWrite1")
        } catch (ex: Exception) {
            return false
        } finally {
            outWriter?.flush()
            outWriter?.close()
        }

        return true
    }

    /**
     * Deletes the top-level entries of path: every entry when all is true, otherwise only those
     * whose lower-cased name does not end in crypt, so clip.mp4 goes and clip.CRYPT stays. A null
     * path, or one whose listFiles returns null, does nothing.
     */
    fun deleteCryptFilesIn(all: Boolean, path: String?) {
        path?.let {
            val cryptFiles = File(it).listFiles()
            cryptFiles?.forEach { file ->
                val isCrypt = file.name.toLowerCase().endsWith("crypt")
                if (!isCrypt || all) {
                    file.delete()
                }
            }
        }
    }

    fun clearCryptFiles(context: Context?, all: Boolean, logger: Logger) {
        // clear files that are not crypt related, or all files when all is set
        deleteCryptFilesIn(all, getInternalPath(context, logger))
        // Resolving the external path can itself create BraneRa folders and probe files, as a side
        // effect of isUsableDir.
        deleteCryptFilesIn(all, getExternalPath(context, logger))
    }

    /**
     * Tries the application context of CoreApplication's instance first, then the given context's
     * application context, then the context itself, and returns the first that yields a path. Each
     * attempt goes through getFilesDirPath, which creates BraneRa under that files dir.
     */
    fun getInternalPath(context: Context?, logger: Logger): String? {
        logger.logDebug(TAG, "getInternalPath called")
        var res = getFilesDirPath(CoreApplication.getInstance()?.applicationContext, logger)

        if (res == null) {
            res = getFilesDirPath(context?.applicationContext, logger)
        }
        return res ?: getFilesDirPath(context, logger)
    }

    /**
     * Fixed candidate mount points, read by getStorageDirectories only below Android M when
     * EXTERNAL_STORAGE is empty; each read builds a new array.
     */
    val knownSdCardPaths: Array<String>
        @SuppressLint("SdCardPath")
        get() = arrayOf(
            "/storage/sdcard0",
            "/storage/sdcard1",
            "/storage/extsdcard",
            "/storage/9C33-6BBD",
            "/storage/sdcard0/external_sdcard",
            "/sd-ext/media",
            "/mnt/sdcard",
            "/mnt/extsdcard",
            "/mnt/sdcard/external_sd",
            "/mnt/external_sd",
            "/mnt/media_rw/sdcard1",
            "/removable/microsd",
            "/mnt/emmc",
            "/storage/external_SD",
            "/storage/ext_sd",
            "/storage/removable/sdcard1",
            "/data/sdext",
            "/data/sdext2",
            "/data/sdext3",
            "/data/sdext4",
            "/sdcard1",
            "/sdcard2",
            "/storage/microsd",
        )


    /**
     * Returns the first usable choice in this order: a removable volume's files dir, a
     * BraneRa folder under a storage root, BraneRa under the app's external files dir,
     * then BraneRa under the primary external storage. Returns null for a null context or
     * application context, or when none passes isUsableDir, which also creates the folder.
     */
    fun getExternalPath(context: Context?, logger: Logger): String? {
        var res: String? = null

        context?.let {
            val safeContext = it.applicationContext
            safeContext?.let { safeCxt ->
                var storagePath = getSdCardPathFromFilesDirs(safeCxt, logger)

                // Storage roots are tried only when no secondary volume's files dir is usable.
                if (TextUtils.isEmpty(storagePath)) {
                    storagePath = getSdCardPathFromStorageDirs(safeCxt, logger)
                }

                if (!TextUtils.isEmpty(storagePath)) {
                    logger.logDebug(TAG, "Returning getSDCardPath path $storagePath")
                    res = storagePath
                    // The surrounding let lambdas are inline, so this returns from getExternalPath
                    // itself.
                    return res
                }

                //Try the app folder within the Android/data/<package name>/files path
                val dirFilesPath = File(safeCxt.getExternalFilesDir(null), SAVED_VIDEOS_DIRECTORY)
                if (isUsableDir(dirFilesPath)) {
                    logger.logDebug(
                        TAG,
                        "Returning ExternalFilesDir path ${dirFilesPath.absolutePath}"
                    )
                    res = dirFilesPath.absolutePath
                    return res
                }

                //Worst case, if the available storage option is emulated by Android then the
                //above method will return /storage/emulated/0/BraneRa which is a local folder
                //That folder should be used.
                val envDirFilesPath = File(Environment.getExternalStorageDirectory(), SAVED_VIDEOS_DIRECTORY)
                if (isUsableDir(envDirFilesPath)) {
                    logger.logDebug(
                        TAG,
                        "Returning getExternalStorageDirectory path ${envDirFilesPath.absolutePath}"
                    )
                    res = envDirFilesPath.absolutePath
                    return res
                }
            }
        }

        return res
    }

    /**
     * Index 0 is primary storage and is skipped, so only secondary volumes are scanned, last
     * first. Entries can be null, which isUsableDir rejects. Unlike the other sources, this
     * returns the files dir itself with no BraneRa subfolder.
     */
    fun getSdCardPathFromFilesDirs(context: Context, logger: Logger): String? {
        var res: String?
        try {
            logger.logDebug(TAG, "getSDCardPathFilesDirs called")
            val externalDirs = ContextCompat.getExternalFilesDirs(context, null)
            // Scans from the last index down to 1 and stops at the first usable entry. With three
            // entries it checks index 2, then 1; with one entry the range is empty and the result
            // is null.
            val firstUsableDir = ((externalDirs.size - 1) downTo 1).asSequence().firstOrNull { index ->
                isUsableDir(externalDirs[index])
            }
            if (firstUsableDir == null) {
                res = null
            } else {
                res = externalDirs[firstUsableDir].absolutePath
            }
        } catch (ex: Exception) {
            // Any exception from the lookup or the probes is logged and turns into null instead of
            // propagating.
            logger.logError(TAG, ex, ex.message ?: "Failed to get SDCardPath from getExternalFilesDirs")
            res = null
        }
        return res
    }

    /**
     * Tries BraneRa under each root from getStorageDirectories and returns the first usable one.
     * The roots come from a HashSet, so their try order is not fixed. A failure on one root is
     * logged and the loop continues; a failure building the roots is logged and gives null.
     */
    fun getSdCardPathFromStorageDirs(context: Context, logger: Logger): String? {
        try {
            logger.logDebug(TAG, "getSDCardPathStorageDirectories called")
            getStorageDirectories(context).forEach { path ->
                try {
                    val dirStorageFilesPath = File(path, SAVED_VIDEOS_DIRECTORY)
                    if (isUsableDir(dirStorageFilesPath)) {
                        // Non-local return out of the inline forEach, which ends the whole method.
                        return dirStorageFilesPath.absolutePath
                    }
                } catch (ex: Exception) {
                    logger.logError(TAG, ex, ex.message ?: " Failed to get SDCardpath from getStorageDirectories")
                }
            }
        } catch (ex: Exception) {
            logger.logError(TAG, ex, ex.message ?: " Failed to get SDCardpath from getStorageDirectories")
        }

        return null
    }


    /**
     * Roots are collected in a set, so duplicates from different sources collapse into one.
     */
    fun getStorageDirectories(context: Context): Array<String> {
        // Final set of paths
        var result = HashSet<String>()

        val rawExternalStorage = EnvironmentReader.getEnv("EXTERNAL_STORAGE")
        val rawSecondaryStorage = EnvironmentReader.getEnv("SECONDARY_STORAGE")
        val rawEmulatedStorageTarget = EnvironmentReader.getEnv("EMULATED_STORAGE_TARGET")

        // With no EMULATED_STORAGE_TARGET, roots come from secondary volumes on Android M and
        // later. Below M they come from EXTERNAL_STORAGE or, when that is empty, from the known
        // list.
        if (TextUtils.isEmpty(rawEmulatedStorageTarget)) {
            // Device has physical external storage; use plain paths.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                //the code below tries to determine the real paths
                val externalDirs = context.getExternalFilesDirs(null)
                ((externalDirs.size - 1) downTo 1).asSequence()
                    .mapNotNull { i -> externalDirs[i] }
                    .map { it.absolutePath }
                    .forEach { externalDir ->
                        val index = externalDir.indexOf("Android/data")
                        // Keeps the text before Android/data, so
                        // /storage/sdcard1/Android/data/pkg/files becomes /storage/sdcard1/ with
                        // its trailing slash.
                        val externalSdCardPath = externalDir.substring(0, index)
                        result.add(externalSdCardPath)
                    }
            } else {
                if (TextUtils.isEmpty(rawExternalStorage)) {
                    // Replaces the still-empty set with the known list.
                    result = knownSdCardPaths.toHashSet()
                } else {
                    result.add(rawExternalStorage)
                }
            }
        } else {
            // Device has emulated storage; external storage paths should have
            // userId burned into them.
            val path = context.getExternalFilesDir(null)?.absolutePath ?: ""
            val folders = DIR_SEPARATOR.split(path)
            val lastFolder = folders[folders.size - 1]
            // For /storage/emulated/0/Android/data/pkg/files the last segment is files, which is
            // not all digits, so the id is empty and the target is added alone.
            val rawUserId: String = if (TextUtils.isDigitsOnly(lastFolder)) lastFolder else ""
            // /storage/emulated/0[1,2,...]
            if (TextUtils.isEmpty(rawUserId)) {
                result.add(rawEmulatedStorageTarget)
            } else {
                // A path whose last segment is numeric, such as 0, adds target/0.
                result.add(rawEmulatedStorageTarget + File.separator + rawUserId)
            }
        }
        // Add all secondary storage paths
        if (!TextUtils.isEmpty(rawSecondaryStorage)) {
            // Splits on File.pathSeparator, a colon on Android, and drops trailing empty pieces,
            // so /a:/b: adds /a and /b.
            val rawSecondaryStoragesStr = rawSecondaryStorage.split(File.pathSeparator.toRegex())
                .dropLastWhile { it.isEmpty() }
                .toTypedArray()
            result.addAll(rawSecondaryStoragesStr)
        }
        return result.toTypedArray()
    }

    /**
     * Creates filesDir/BraneRa if missing. Returns null for a null context or filesDir, or
     * when mkdirs fails.
     */
    fun getFilesDirPath(context: Context?, logger: Logger): String? {
        var res: String? = null
        context?.filesDir?.let { filesDir ->
            val destDir = File(filesDir, SAVED_VIDEOS_DIRECTORY)
            // An existing folder skips mkdirs. A failed mkdirs returns null from the whole method,
            // not just from the let.
            if (!destDir.exists() && !destDir.mkdirs()) {
                logger.logDebug(TAG, "Failed creating path: ${destDir.absolutePath}")
                return null
            }
            logger.logDebug(TAG, "Returning internal path: ${destDir.absolutePath}")
            res = destDir.absolutePath
        } ?: kotlin.run {
            logger.logDebug(TAG, "InternalPath FilesDir is null")
            res = null
        }
        return res
    }


    fun isExternalStorageMounted(): Boolean {
        // Reads the primary external storage state only, whatever volume a caller is checking.
        return (Environment.MEDIA_MOUNTED == Environment.getExternalStorageState())
    }

    /**
     * A null dir or unmounted primary storage gives false. Otherwise a missing dir must be created
     * and writable, an existing one writable, and then isWritablePath must succeed with a real
     * write inside it.
     */
    fun isUsableDir(filesDir: File?): Boolean = filesDir?.let {
        if (isExternalStorageMounted()) {
            val dirExists = if (!it.exists()) {
                it.mkdirs() && it.canWrite()
            } else {
                it.canWrite()
            }

            dirExists && isWritablePath(it.absolutePath)
        } else {
            false
        }
    } ?: false
}
