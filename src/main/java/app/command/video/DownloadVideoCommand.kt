/*
 * Downloads one video for a saved item and stores it encrypted on disk. The caller binds the item
 * with bindEntity; execute then marks it downloading and asks the video service for a URL DTO. It
 * fetches and parses the subtitles, then streams the video through downloadToFile into a ".crypt"
 * file and records the outcome on the item, in the table and on the event bus. Cancellation is a
 * volatile flag that aborts the copy loop and hides the saved item, and currentCall holds the
 * in-flight Retrofit call so cancel can abort it. The instance registers on the bus when built and
 * unregisters at the end of execute.
 */
package app.command.video

import android.text.TextUtils
import android.util.Log
import analytics.AnalyticsLogger
import app.analytics.events.ContentDownloadedEvent
import app.api.video.VideoContract
import app.events.bus.EventPublisher
import app.events.saved.SavedItemQueuedEvent
import app.events.saved.SavedItemFailedEvent
import app.events.saved.SavedItemPausedEvent
import app.events.saved.SavedItemProgressEvent
import app.events.saved.SavedItemDeletedEvent
import app.events.saved.SavedItemRemovedEvent
import app.events.saved.SavedItemUpdatedEvent
import app.logging.Logger
import app.playback.settings.AppSettings
import app.storage.tables.SavedItemTable
import app.sync.SyncResult
import app.sync.command.ItemSyncCommand
import app.transcript.TranscriptParser
import app.util.CipherFactory
import app.util.DiskFullChecker
import app.util.StoragePath
import com.branera.core.CoreApplication
import com.branera.core.model.SavedItem
import com.branera.core.model.SavedItemType
import com.branera.core.model.StoragePreference
import com.branera.core.model.auth.MultiAuthProvider
import com.branera.core.model.keyword.KeyRes
import com.branera.branera.R
import com.branera.branera.model.SyllabusItem
import com.branera.branera.model.SyllabusItemType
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
import java.net.URISyntaxException
import java.util.Locale
import javax.crypto.CipherOutputStream

/**
 * One instance serves one item. Its progress, cancel flag and current call live in fields, so a
 * single execute run at a time is assumed.
 */
class DownloadVideoCommand(
    private val logger: Logger,
    private val videoService: VideoContract,
    private val savedItemDao: SavedItemTable,
    private val eventBus: EventPublisher,
    private val parameterManager: AppSettings,
    private val transcriptsParsingManager: TranscriptParser
) : ItemSyncCommand {
    override val commandName = TAG
    /**
     * Both counters stay at -1 until downloadToFile resets them. The paused-event handler
     * republishes whatever they hold, so it posts -1/-1 before any bytes arrive.
     */
    private var totalSize: Long = -1
    private var downloaded: Long = -1
    private var entityId: String? = null
    /**
     * Latched to true when flushing or closing the output hits a disk-full error, and never
     * cleared. finishDownload passes it in SavedItemFailedEvent.
     */
    private var outOfSpace = false
    private var entityTitle: String? = null
    private var associatedSavedItem: SavedItem? = null
    private var notificationProgressCallback: ItemSyncCommand.Listener? = null
    /**
     * Returns the bound item's combinationId in upper case, or an empty string once cancelled or
     * when no item is bound.
     */
    override fun getName(): String {
        return if (!isCancelled()) {
            getSavedItem()?.combinationId?.uppercase(Locale.getDefault()) ?: ""
        } else {
            ""
        }
    }

    /**
     * Volatile because cancel can be called from an ASYNC bus thread while the copy loop reads
     * this flag on the download thread.
     */
    @Volatile
    private var cancelled = false
    /**
     * Holds the Retrofit call now running, so cancel can abort it. Each request step clears it to
     * null when it finishes.
     */
    private var currentCall: Call<*>? = null

    /**
     * Registration must happen before execute so delete and pause events for this item are
     * received during the download; execute unregisters on every return path.
     */
    init {
        eventBus.register(this)
    }

    /**
     * videoOrSub is true for the video and false for the subtitle file. Only the video reports
     * progress, updates the saved item and goes through finishDownload; a subtitle only sets
     * extras or deletes its file.
     */
    private fun downloadToFile(
        observable: Response<ResponseBody>,
        outPath: String,
        rootPath: String,
        videoOrSub: Boolean
    ): SyncResult {
        val syncResult = SyncResult()
        syncResult.setNetworkResponseCode(observable.code())
        val file = File(outPath)
        if (observable.isSuccessful) {
            var encryptedStream: CipherOutputStream? = null
            var inputStream: InputStream? = null
            var fos: FileOutputStream? = null
            var isErrored = false
            var isOutOfSpace = false
            try {
                // A missing body leaves inputStream null, so the first read yields -1 and the loop
                // ends at once with an empty encrypted file.
                inputStream = observable.body()?.source()?.inputStream()
                val data = ByteArray(DEFAULT_BUFFER_SIZE)
                var timeCheck: Long = 0
                var currentProgress = DEFAULT_LAST_UPDATED
                downloaded = 0
                totalSize = observable.body()?.contentLength() ?: 0

                fos = FileOutputStream(file)
                encryptedStream = CipherOutputStream(fos, CipherFactory.getEncryptionCipher())

                // Encrypts the body into the file chunk by chunk, reporting progress for videos
                while (!isCancelled()) {
                    val count = inputStream?.read(data) ?: -1
                    if (count == -1) break
                    encryptedStream.write(data, 0, count)
                    downloaded += count
                    // Throttles progress to one check per 250 ms. timeCheck starts at 0, so the
                    // first chunk always passes the check.
                    if (videoOrSub && System.currentTimeMillis() - timeCheck > DEFAULT_UPDATE_INTERVAL) {
                        timeCheck = System.currentTimeMillis()
                        // Example: 2,500,000 of 10,000,000 bytes gives 25. An event goes out only
                        // when this whole percent differs from the last one sent, so several
                        // checks inside one percent post nothing.
                        val percent = (downloaded.toDouble() / totalSize.toDouble() * DEFAULT_PROGRESS_MULTI).toLong()
                        val item = getSavedItem()
                        if (item != null && percent != currentProgress) {
                            notificationProgressCallback
                                ?.onProgress(entityTitle ?: "", downloaded, totalSize)
                            eventBus.post(
                                SavedItemProgressEvent(downloaded, totalSize, item)
                            )
                            currentProgress = percent
                        }
                    }
                }
            } catch (ioe: IOException) {
                isErrored = true
                logger.logError(TAG, ioe, "Error flushing and closing streams")
            } catch (npe: NullPointerException) {
                isErrored = true
                logger.logError(TAG, npe, "Error flushing and closing streams")
            } finally {
                val encryptedStreamVal = encryptedStream
                try {
                    encryptedStreamVal?.flush()
                    encryptedStreamVal?.close()
                } catch (e: IOException) {
                    logger.logError(TAG, e, Log.getStackTraceString(e))
                    if (DiskFullChecker.isOutOfSpaceError(e)) {
                        syncResult.setError(e)
                        outOfSpace = true
                        isOutOfSpace = true
                    }
                }
                val fosVal = fos
                try {
                    fosVal?.flush()
                    fosVal?.close()
                } catch (e: IOException) {
                    logger.logError(TAG, e, Log.getStackTraceString(e))
                    if (DiskFullChecker.isOutOfSpaceError(e)) {
                        syncResult.setError(e)
                        outOfSpace = true
                        isOutOfSpace = true
                    }
                }
                val inputStreamVal = inputStream
                try {
                    inputStreamVal?.close()
                } catch (e: Exception) {
                    logger.logError(TAG, e, Log.getStackTraceString(e))
                }
            }
            // A cancelled, errored or disk-full run returns a cancelled result with no entity. For
            // a video, finishDownload deletes the partial file; for a subtitle the file is deleted
            // directly.
            if (isCancelled() || isErrored || isOutOfSpace) {
                syncResult.setSyncEntityResult(null)
                syncResult.setSyncCommandCancelled(true)
                if (videoOrSub) {
                    finishDownload(isCancelled(), file)
                } else if (file.exists()) {
                    file.delete()
                }
            } else if (videoOrSub) {
                // The root used for a successful video becomes the known-good external path that
                // later downloads try first.
                if (rootPath.isNotBlank()) {
                    parameterManager.setKnownGoodExternalPath(rootPath)
                }
                syncResult.setSyncEntityResult(getSavedItem())
                syncResult.setNetworkResponseCode(observable.code())
                onDownloadComplete(file.absolutePath)
            } else {
                // Sets the subtitle path on the item object in memory. It is persisted only if a
                // later insertOrUpdate on the same object runs, such as in onDownloadComplete.
                getSavedItem()?.extras = file.absolutePath
            }
        } else if (videoOrSub) {
            finishDownload(false, file)
            syncResult.setSyncInvalidDataResult(KeyRes(R.string.content_syllabus_line_item_error_downloading).get())
        }
        return syncResult
    }

    override fun execute(authenticationModel: MultiAuthProvider): SyncResult {
        // The flags are set before the cancel check, but getSavedItem returns null once cancelled,
        // so a cancelled command touches no item here.
        getSavedItem()?.apply {
            isDownloading = true
            isDownloaded = false
        }
        if (isCancelled()) {
            eventBus.unregister(this)
            if (getSavedItem() != null) {
                finishDownload(true, null)
            }
            return SyncResult(true)
        }

        notificationProgressCallback?.onComplete(entityTitle ?: "")
        getSavedItem()?.let { eventBus.post(SavedItemQueuedEvent(it)) }
        // Only the URL request is guarded here. The cast relies on parseVideoUrlResponse having
        // stored the DTO as the entity result.
        var result = requestVideoUrl(authenticationModel)
        if (result.isSyncComplete()) {
            val videoUrl = result.getSyncEntityResult() as VideoContract.VideoUrlDto
            if (!videoUrl.videoUrl.isNullOrBlank()) {
                // Subtitles run first, and their result is discarded, so a subtitle failure never
                // changes the returned result. An empty subtitleUrl is skipped inside
                // downloadSubtitles.
                downloadSubtitles(videoUrl.subtitleUrl ?: "")
                result = downloadFromUrl(videoUrl.videoUrl ?: "")
            } else {
                finishDownload(false, null)
            }
        }
        eventBus.unregister(this)
        return result
    }

    /**
     * Deleting the same item elsewhere cancels this download. It matches on combinationId, and
     * TextUtils.equals also handles null ids.
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    fun onEvent(event: SavedItemDeletedEvent) {
        if (TextUtils.equals(event.savedItem.combinationId, getSavedItem()?.combinationId)) {
            cancel()
        }
    }

    /**
     * Sets the flag first, so the copy loop stops and getSavedItem goes null, then aborts the
     * running call. Its blocking execute then throws, and the calling step catches that.
     */
    override fun cancel() {
        setSilent(true)
        currentCall?.cancel()
    }

    private fun parseVideoUrlResponse(
        observable: Response<VideoContract.VideoUrlDto>
    ): SyncResult {
        val syncResult = SyncResult()
        syncResult.setNetworkResponseCode(observable.code())
        val videoUrl = observable.body()
        if (videoUrl != null) {
            syncResult.setSyncEntityResult(videoUrl)
        }
        return syncResult
    }

    /**
     * Outcomes: when cancelled, the item is deleted and SavedItemRemovedEvent is posted. When not
     * cancelled and only-save-via-wifi is on, the item is kept with both flags false and
     * SavedItemUpdatedEvent is posted. Otherwise the item is deleted and SavedItemFailedEvent
     * carries outOfSpace. The given file is deleted in every case. If the cancel flag is already
     * set, getSavedItem yields null and only the file deletion runs.
     */
    private fun finishDownload(cancelled: Boolean, file: File?) {
        getSavedItem()?.let {
            val shouldSave = parameterManager.isOnlySaveContentViaWifi()
            if (cancelled || !shouldSave) {
                savedItemDao.delete(it)
            } else {
                it.apply {
                    isDownloaded = false
                    isDownloading = false
                }
                savedItemDao.insertOrUpdate(it)
            }
            if (cancelled) {
                eventBus.post(SavedItemRemovedEvent(it))
            } else if (shouldSave) {
                eventBus.post(SavedItemUpdatedEvent(it))
            } else {
                eventBus.post(SavedItemFailedEvent(it, true, outOfSpace))
            }
        }
        if (file != null && file.exists()) {
            file.delete()
        }
    }

    /**
     * The only writer of the cancel flag; passing true has the same effect on the loop and on
     * getSavedItem as cancel, without aborting the call.
     */
    override fun setSilent(silent: Boolean) {
        cancelled = silent
    }

    /**
     * Persists the final path and flags, logs analytics, then reports success through
     * SavedItemFailedEvent with both booleans false.
     */
    private fun onDownloadComplete(filePath: String?) {
        getSavedItem()?.let {
            it.apply {
                savedItemPath = filePath
                isDownloaded = true
                isDownloading = false
            }
            postSyllabusItemEvent()
            savedItemDao.insertOrUpdate(it)
            eventBus.post(SavedItemFailedEvent(it, false, false))
        }
    }

    private fun postSyllabusItemEvent() {
        AnalyticsLogger.logEvent(
            CoreApplication.getInstance(),
            ContentDownloadedEvent(SyllabusItem(entityId, entityTitle, SyllabusItemType.VIDEO))
        )
    }

    private fun downloadFromUrl(videoUrl: String): SyncResult {
        var syncResult = SyncResult()
        var filename = try {
            URI(videoUrl).path.split("/").last()
        } catch (e: URISyntaxException) {
            Log.e(TAG, Log.getStackTraceString(e))
            "$entityTitle.mp4"
        }
        filename = filename.replace("[^a-zA-Z0-9.-]".toRegex(), "_")
        try {
            // Storage order: internal when preferred. Otherwise the remembered external path if it
            // is set and writable, then a fresh external path, then internal. If all of these give
            // null, an empty root is used.
            val parentPath = when (parameterManager.getStoragePreference()) {
                StoragePreference.INTERNAL -> StoragePath.getInternalPath(CoreApplication.getInstance(), logger)
                else -> {
                    val knownGoodExternalPath = parameterManager.getKnownGoodExternalPath()
                    if (knownGoodExternalPath.isNullOrEmpty() || !StoragePath.isWritablePath(knownGoodExternalPath)) {
                        StoragePath.getExternalPath(CoreApplication.getInstance(), logger)
                            ?: StoragePath.getInternalPath(CoreApplication.getInstance(), logger)
                    } else {
                        knownGoodExternalPath
                    }
                }
            } ?: ""
            val outPath = parentPath + File.separator + filename + ".crypt"
            val call = requestVideoStream(videoUrl)
            currentCall = call
            val networkResponse: Response<ResponseBody>? = call.execute()
            if (networkResponse != null) {
                syncResult = downloadToFile(networkResponse, outPath, parentPath, true)
            }
        } catch (ex: Exception) {
            finishDownload(false, null)
            logger.logError(
                TAG,
                ex,
                "Error occurred executing " + DownloadVideoCommand::class.java.simpleName
            )
            syncResult.setError(ex)
        }
        // Marks the result cancelled only when the call this method started was aborted through
        // cancel.
        syncResult.setSyncCommandCancelled(currentCall != null && currentCall?.isCanceled == true)
        currentCall = null
        return syncResult
    }

    /**
     * Only IOException is caught here, so other exceptions from building or running the call reach
     * execute's caller.
     */
    private fun requestVideoUrl(
        authenticationModel: MultiAuthProvider
    ): SyncResult {
        var syncResult = SyncResult()
        try {
            val call = requestVideoUrlCall(authenticationModel)
            currentCall = call
            val observable: Response<VideoContract.VideoUrlDto>? = call.execute()
            if (observable != null) {
                syncResult = parseVideoUrlResponse(observable)
            }
        } catch (ex: IOException) {
            finishDownload(false, null)
            logger.logError(
                TAG,
                ex,
                "Error occurred executing " + DownloadVideoCommand::class.java.simpleName
            )
            syncResult = SyncResult()
            syncResult.setError(ex)
        }
        syncResult.setSyncCommandCancelled(currentCall != null && currentCall?.isCanceled == true)
        currentCall = null
        return syncResult
    }

    override fun setListener(listener: ItemSyncCommand.Listener?) {
        notificationProgressCallback = listener
    }

    fun getNotificationProgressCallback(): ItemSyncCommand.Listener? {
        return notificationProgressCallback
    }

    private fun requestVideoUrlCall(authenticationModel: MultiAuthProvider): Call<VideoContract.VideoUrlDto> {
        return videoService.getVideoDownload(authenticationModel, entityId.toString())
    }

    /**
     * Stores the id used in the URL request, the title used for notifications, analytics and
     * fallback filenames, and the item to update.
     */
    private fun setEntity(id: String?, title: String?, heldSavedItem: SavedItem?) {
        this.entityId = id
        this.entityTitle = title
        setAssociatedSavedItem(heldSavedItem)
    }

    /**
     * Every persistence and event step reads the item through this method, so once cancelled all
     * of them are skipped.
     */
    override fun getSavedItem(): SavedItem? {
        return if (!isCancelled()) {
            associatedSavedItem
        } else {
            null
        }
    }

    fun isCancelled(): Boolean {
        return cancelled
    }

    /**
     * The subtitle URL is requested twice: once to feed the transcript parser and once to save the
     * encrypted copy.
     */
    private fun downloadSubtitles(subtitleUrl: String) {
        if (subtitleUrl.isBlank()) return

        parseTranscripts(subtitleUrl)

        var filename = try {
            URI(subtitleUrl).path.split("/").last()
        } catch (e: URISyntaxException) {
            Log.e(TAG, Log.getStackTraceString(e))
            "$entityTitle.captions.txt"
        }
        val rootPath = when (parameterManager.getStoragePreference()) {
            StoragePreference.INTERNAL -> StoragePath.getInternalPath(CoreApplication.getInstance(), logger)
            else -> {
                val knownGoodExternalPath = parameterManager.getKnownGoodExternalPath()
                if (knownGoodExternalPath.isNullOrEmpty() || !StoragePath.isWritablePath(knownGoodExternalPath)) {
                    StoragePath.getExternalPath(CoreApplication.getInstance(), logger)
                        ?: StoragePath.getInternalPath(CoreApplication.getInstance(), logger)
                } else {
                    knownGoodExternalPath
                }
            }
        } ?: ""
        val outPath = rootPath + File.separator + filename + ".crypt"
        try {
            val call = requestVideoStream(subtitleUrl)
            currentCall = call
            val networkResponse: Response<ResponseBody>? = call.execute()
            if (networkResponse != null) {
                downloadToFile(networkResponse, outPath, rootPath, false)
            }
        } catch (e: IOException) {
            logger.logError(TAG, e, Log.getStackTraceString(e))
        }
        currentCall = null
    }

    /**
     * Catches Throwable so a parsing or network failure is only logged and never stops the video
     * download.
     */
    private fun parseTranscripts(subtitleUrl: String) {
        try {
            if (subtitleUrl.isNotBlank()) {
                videoService.getVideoByUrl(subtitleUrl)?.execute()?.body()?.apply {
                    val stream = source()?.inputStream()
                    stream?.let {
                        transcriptsParsingManager.parse(entityId ?: "", it)
                    }
                }
            }
        } catch (e: Throwable) {
            logger.logError(commandName, e, Log.getStackTraceString(e))
        }
    }

    private fun requestVideoStream(videoUrl: String): Call<ResponseBody> {
        return videoService.getVideoByUrl(videoUrl)
    }

    fun setAssociatedSavedItem(associatedSavedItem: SavedItem?) {
        this.associatedSavedItem = associatedSavedItem
    }

    /**
     * Must be called before execute. It also marks the saved item as a video.
     */
    fun bindEntity(syllabusItem: SyllabusItem, savedItem: SavedItem) {
        savedItem.savedItemType = SavedItemType.VIDEO
        setEntity(syllabusItem.id, syllabusItem.title, savedItem)
    }

    /**
     * Answers a pause of this item with the last byte counts, letting listeners show where the
     * download stopped.
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    fun onEvent(event: SavedItemPausedEvent) {
        if (TextUtils.equals(event.savedItem.combinationId, getSavedItem()?.combinationId) && !isCancelled()) {
            eventBus.post(SavedItemProgressEvent(downloaded, totalSize, event.savedItem))
        }
    }

    companion object {
        const val TAG = "DownloadVideoCommand"
        /**
         * The copy loop reads and encrypts at most 512 bytes per pass.
         */
        private const val DEFAULT_BUFFER_SIZE = 512
        /**
         * Start value for the last sent percent. Because it differs from 0, even a first reading
         * of 0% posts a progress event.
         */
        private const val DEFAULT_LAST_UPDATED: Long = -2
        private const val DEFAULT_PROGRESS_MULTI = 100.0
        private const val DEFAULT_UPDATE_INTERVAL: Long = 250
    }
}
