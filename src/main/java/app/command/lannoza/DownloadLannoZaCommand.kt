/*
 * Downloads one LannoZa document over the network and encrypts it through a cipher as it is
 * written to disk, keeping its SavedItem row and listeners in step. setDownloadTarget must supply
 * the target and saved item before execute runs. Execute then passes through executeDownload,
 * handleResponse and writeResponseBody. The failure and cancel paths shown end in finishDownload,
 * which posts an event and deletes the row and any partial file, while success ends in
 * markDownloaded. The command registers on the event bus when built, reacts to deleted and paused
 * events for its own item, and unregisters at the end of execute.
 */
package app.command.lannoza

import android.text.TextUtils
import android.util.Log
import analytics.AnalyticsLogger
import app.analytics.events.ContentDownloadedEvent
import app.api.studyguides.LannoZaContract
import app.events.bus.EventPublisher
import app.events.saved.SavedItemFailedEvent
import app.events.saved.SavedItemPausedEvent
import app.events.saved.SavedItemProgressEvent
import app.events.saved.SavedItemDeletedEvent
import app.events.saved.SavedItemRemovedEvent
import app.logging.Logger
import app.playback.settings.AppSettings
import app.storage.tables.SavedItemTable
import app.sync.SyncResult
import app.sync.command.ItemSyncCommand
import app.util.CipherFactory
import app.util.DiskFullChecker
import app.util.StoragePath
import com.branera.core.CoreApplication
import com.branera.core.model.SavedItem
import com.branera.core.model.StoragePreference
import com.branera.core.model.auth.MultiAuthProvider
import com.branera.core.model.keyword.KeyRes
import com.branera.branera.R
import com.branera.branera.model.LannoZa
import okhttp3.ResponseBody
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import retrofit2.Call
import retrofit2.Response
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.net.URI
import javax.crypto.CipherOutputStream

class DownloadLannoZaCommand(
    private val logger: Logger,
    private val lannoZaService: LannoZaContract,
    private val savedItemDao: SavedItemTable,
    private val eventBus: EventPublisher,
    private val parameterManager: AppSettings
) : ItemSyncCommand {
    override val commandName: String = "DownloadLannoZaCommand"
    val savedItem: SavedItem?
        @JvmName("heldSavedItem") get() = associatedSavedItem
    var notificationProgressCallback: ItemSyncCommand.Listener? = null
    /**
     * Volatile because cancel() runs on an async event-bus thread while the write loop reads this
     * flag on the thread running execute; once it is true, the loop stops before its next read.
     */
    @Volatile var isCancelled: Boolean = false
    /**
     * Returns the saved item's combinationId in upper case, or an empty string when no saved item
     * has been set.
     */
    override fun getName(): String
        = savedItem?.combinationId?.toUpperCase() ?: ""
    override fun getSavedItem(): SavedItem? = savedItem
    override fun setListener(listener: ItemSyncCommand.Listener?) {
        notificationProgressCallback = listener
    }
    /**
     * The silent flag is stored in isCancelled, so passing true stops the write loop as cancel()
     * does, but the in-flight HTTP call is not cancelled.
     */
    override fun setSilent(silent: Boolean) {
        isCancelled = silent
    }

    private val lannoZaTitle
        get() = lannoZa?.title ?: ""
    private var lannoZa: LannoZa? = null
    private var associatedSavedItem: SavedItem? = null
    private var currentCall: Call<ResponseBody>? = null
    private var outOfSpace = false
    private var pathToFolder: String = ""

    /**
     * Bytes written so far and the body's content length, both -1 until writeResponseBody starts,
     * so a paused event before then posts -1 values; totalSize becomes 0 when there is no body.
     */
    var downloaded: Long = -1
    var totalSize : Long = -1

    // Event subscribers
    @Subscribe(threadMode = ThreadMode.ASYNC)
    fun onEvent(event: SavedItemDeletedEvent) {
        // Cancel the download when the event refers to this item
        if (savedItem != null && TextUtils.equals(event.savedItem.combinationId, savedItem?.combinationId)) {
            // Sets the flag the write loop checks and cancels the HTTP call, so a blocked
            // execute() throws IOException and ends in finishDownload.
            cancel()
        }
    }

    @Subscribe(threadMode = ThreadMode.ASYNC)
    fun onEvent(event: SavedItemPausedEvent) {
        // Post the current progress when the event refers to this item
        if (savedItem != null && TextUtils.equals(event.savedItem.combinationId, savedItem?.combinationId)) {
            // Skipped once cancelled, so no progress is posted for an item that is being removed.
            if (!isCancelled)
            {
                val updatePlayerEvent = SavedItemProgressEvent(downloaded, totalSize, savedItem!!)
                eventBus.post(updatePlayerEvent)
            }
        }
    }

    init {
        // Registration happens in the constructor, so every built command receives item events
        // until execute unregisters it.
        eventBus.register(this)
    }

    /*
     * Command
     */

    override fun execute(authenticationModel: MultiAuthProvider): SyncResult {
        // Empty result is returned unchanged when the download is skipped.
        var result = SyncResult()

        // Let user know that we are downloading
        savedItem?.isDownloading = true
        // These flags change only the in-memory item; the table is written later by markDownloaded
        // or the row is deleted by finishDownload.
        savedItem?.isDownloaded = false

        // Downloads only when a target with a non-empty downloadUrl is set and the command was not
        // cancelled or silenced first; otherwise a removed event is posted and the item's row
        // deleted.
        if(lannoZa != null && !TextUtils.isEmpty(lannoZa?.downloadUrl) && !isCancelled) {
            // Update notification with starting
            notificationProgressCallback?.onComplete(lannoZaTitle)

            result = executeDownload()

            // Unregistering only after the download lets deleted and paused events reach this
            // command while bytes are being written.
            eventBus.unregister(this)
        } else {
            eventBus.unregister(this)

            // Notify the listeners and remove the saved item
            if(savedItem != null) {
                finishDownload(true, null)
            }
        }

        return result
    }

    override fun cancel() {
        isCancelled = true
        currentCall?.cancel()
    }

    /*
     * Download specific code
     */

    private fun finishDownload(cancelled: Boolean, downloadedFile: File?) {
        // The file cleanup below runs even when no saved item was set.
        savedItem?.let { savedItem ->
            // Notify the listeners
            if(cancelled) {
                // cancelled=true posts SavedItemRemovedEvent; false posts SavedItemFailedEvent
                // carrying outOfSpace, which is true only when an IOException was recognised as a
                // full disk.
                eventBus.post(SavedItemRemovedEvent(savedItem))
            } else {
                eventBus.post(SavedItemFailedEvent(savedItem, true, outOfSpace))
            }

            // Remove the saved item
            savedItemDao.delete(savedItem)
        }

        // Delete the file on error if it exists
        if(downloadedFile != null && downloadedFile.exists()) {
            downloadedFile.delete()
        }
    }

    private fun postLannoZaEvent() {
        AnalyticsLogger.logEvent(CoreApplication.getAppContext(), ContentDownloadedEvent(lannoZa))
    }

    private fun markDownloaded(destination: String) {
        // Update items info
        savedItem?.let { savedItem ->
            // Update item data
            savedItem.savedItemPath = destination
            savedItem.isDownloaded = true
            savedItem.isDownloading = false

            // Send out analytics event
            postLannoZaEvent()

            // Persists the item, then posts SavedItemFailedEvent with its failure flag false.
            savedItemDao.insertOrUpdate(savedItem)
            eventBus.post(SavedItemFailedEvent(savedItem, false, outOfSpace))
        }
    }

    private fun handleResponse(response: Response<ResponseBody>): SyncResult {
        // The HTTP code is recorded even when the response failed.
        val result = SyncResult(networkResponseCode = response.code())
        // The path is built before the success check so a failed response can still delete any
        // file at that path.
        val destination = buildOutputPath()
        val outputFile = File(destination)

        // Check network call response
        if (response.isSuccessful) {
            // Save the response body to the destination file
            writeResponseBody(response, outputFile, result)
        } else {
            // Tell the saved item listener that the attempt failed and remove the item
            finishDownload(false, outputFile)
            // finishDownload above has already posted the failed event and deleted the row; the
            // message comes from a string resource.
            result.syncInvalidDataResult = KeyRes(R.string.content_syllabus_line_item_error_downloading).get()
        }

        return result
    }

    private fun executeDownload(): SyncResult {
        var result =  SyncResult()

        try {
            // Stored in a field so cancel() from another thread can abort this call.
            currentCall = createDownloadCall(lannoZa?.downloadUrl)
            currentCall?.let { call ->
                call.execute()?.let { response ->
                    result = handleResponse(response)
                }
            }
        } catch (error: IOException) {
            // Only a full-disk IOException is copied into result.error and sets outOfSpace; every
            // IOException here ends in finishDownload(false, null), with no file to delete.
            if(DiskFullChecker.isOutOfSpaceError(error)) {
                result.error = error
                outOfSpace = true
            }
            finishDownload(false, null)
            logger.logError(TAG, error, "Error occurred executing ${DownloadLannoZaCommand::class.java.simpleName}")
        }

        // Check if the command was cancelled
        result.syncCommandCancelled = currentCall?.isCanceled ?: false

        // syncCommandCancelled was just set from currentCall.isCanceled, replacing any value
        // writeResponseBody had set.
        return result
    }

    private fun buildOutputPath(): String {
        // Build out file name
        var fileName = try {
            // Takes the last non-empty path segment: path /docs/guide+v2.pdf gives guide+v2.pdf,
            // which the replace below turns into guide_v2.pdf; a trailing slash is skipped by
            // dropLastWhile.
            URI(lannoZa?.downloadUrl).path.split("/".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray().last()
        } catch (e: Exception) {
            Log.e(TAG, Log.getStackTraceString(e))
            // Reached when the URL is null, unparseable or has no path segment, since last()
            // throws on an empty array; the name then comes from the title, or null.pdf when no
            // target is set.
            lannoZa?.title + ".pdf"
        }
        // Characters other than letters, digits, dot and hyphen become underscores, so spaces or
        // slashes in a title cannot change the folder.
        fileName = fileName.replace("[^a-zA-Z0-9.-]".toRegex(), "_")

        // Use the known good external path if it is still writable, otherwise look one up
        pathToFolder = if(parameterManager.getStoragePreference() == StoragePreference.INTERNAL) {
            // pathToFolder is kept in a field so writeResponseBody can store it as the known good
            // path after a successful write.
            StoragePath.getInternalPath(CoreApplication.getAppContext(), logger) ?: ""
        } else {
            val externalPath = parameterManager.getKnownGoodExternalPath()
            // Falls back to a freshly looked-up external path, then the internal path, then an
            // empty string, which makes the file path start at the separator.
            if(externalPath.isNullOrEmpty() || !StoragePath.isWritablePath(externalPath)) {
                StoragePath.getExternalPath(CoreApplication.getAppContext(), logger)
                    ?: StoragePath.getInternalPath(CoreApplication.getAppContext(), logger) ?: ""
            } else {
                externalPath
            }
        }

        // Folder /data/x and name guide_v2.pdf give /data/x/guide_v2.pdf.crypt.
        return "$pathToFolder${File.separator}$fileName.crypt"
    }

    /*
     * Network calls
     */
    private fun createDownloadCall(url: String?): Call<ResponseBody>? {
        return lannoZaService.fetchLannoZaByUrl(url)
    }

    /*
     * Public setup method
     */
    fun setDownloadTarget(target: LannoZa?, savedItem: SavedItem?) {
        // Must run before execute; a null target makes execute skip the download and remove the
        // saved item.
        lannoZa = target
        associatedSavedItem = savedItem
    }

    companion object {
        val TAG: String = DownloadLannoZaCommand::class.java.simpleName
        /**
         * Milliseconds between progress reports; the buffer size is the most bytes taken per read.
         */
        const val DEFAULT_UPDATE_INTERVAL = 500L
        const val DEFAULT_BUFFER_SIZE = 2048
    }

    private fun writeResponseBody(response: Response<ResponseBody>, file: File, result: SyncResult) {
        var hasError = false
        var inputStream : InputStream? = null
        var fileOutputStream: FileOutputStream? = null
        var cipherOutputStream: CipherOutputStream? = null
        try {
            inputStream = response.body()?.byteStream()
            val buffer = ByteArray(DEFAULT_BUFFER_SIZE)
            var read: Int = 0

            var lastProgressUpdate = 0L
            downloaded = 0L
            totalSize = response.body()?.contentLength() ?: 0L

            // Wrap the FileStream in a CipherOutputStream...
            fileOutputStream = FileOutputStream(file)
            // Every byte passes through the cipher before reaching the file, so the file holds
            // only the encrypted form.
            cipherOutputStream = CipherOutputStream(fileOutputStream, CipherFactory.createCipher())

            // Reads until end of stream (-1) or cancellation, checking the flag before each read
            // so a cancel stops within one chunk; a null body stream counts as end, so nothing is
            // written.
            while (!isCancelled && (inputStream?.read(buffer) ?: -1).apply { read = this } != -1) {
                cipherOutputStream.write(buffer, 0, read)
                downloaded += read

                // lastProgressUpdate starts at 0, so the first chunk always reports; after that a
                // report goes out only when more than 500 ms have passed, e.g. reads 100 ms and
                // 400 ms after a report stay silent and one at 650 ms reports.
                if (System.currentTimeMillis() - lastProgressUpdate > DEFAULT_UPDATE_INTERVAL) {
                    // Update progress UI
                    lastProgressUpdate = System.currentTimeMillis()
                    notificationProgressCallback?.onProgress(lannoZaTitle, downloaded, totalSize)

                    savedItem?.let {
                        // Update the event bus with the new progress
                        val updatePlayerEvent = SavedItemProgressEvent(downloaded, totalSize, it)
                        eventBus.post(updatePlayerEvent)
                    }
                }
            }

            // Closing the cipher stream completes the encrypted output and also closes the file
            // stream beneath it.
            fileOutputStream.flush()
            cipherOutputStream.flush()
            // Close the CipherOutputStream - don't close the FileStream since the CipherStream will do that for you
            cipherOutputStream.close()
        } catch (error: IOException) {
            logger.logError(TAG, error, "Error flushing and closing streams")
            if(DiskFullChecker.isOutOfSpaceError(error)) {
                result.error = error
                outOfSpace = true
            }
            hasError = true
        } catch (error: NullPointerException) {
            // A NullPointerException is handled like an I/O error: the file and row are removed,
            // while outOfSpace is left unchanged.
            logger.logError(TAG, error, "Error flushing and closing streams")
            hasError = true
        } finally {
            // Close the InputStream (AKA the API response body)
            try {
                // Each close has its own try so one failure does not leave the others open;
                // streams already closed above are closed again here.
                inputStream?.close()
            } catch (error: Exception) {
                logger.logError(TAG, error, "Error closing input stream")
            }
            try {
                cipherOutputStream?.close()
            } catch (error: Exception) {
                logger.logError(TAG, error, "Error closing output stream")
            }
            try {
                fileOutputStream?.close()
            } catch (error: Exception) {
                logger.logError(TAG, error, "Error closing output stream")
            }
        }

        // The known good path is saved only after a complete write; a cancelled or failed write
        // ends in finishDownload, which deletes the partial file and posts a removed event on
        // cancel or a failed event on error.
        if(!isCancelled && !hasError) {
            // Set the known good path
            parameterManager.setKnownGoodExternalPath(pathToFolder)
            // Update the sync result
            result.syncEntityResult = savedItem
            result.networkResponseCode = response.code()
            // The item stores the absolute path of the encrypted .crypt file.
            markDownloaded(file.absolutePath)
        } else {
            // Nullify the sync result
            result.syncEntityResult = null
            result.syncCommandCancelled = true
            // Remove the saved item and delete the file
            finishDownload(isCancelled, file)
        }
    }
}
