/*
 * Loads a guide for display, preferring a downloaded copy on disk and otherwise fetching it
 * through sync. loadLannoZa picks the path: a saved file is read by a file task that reports
 * progress, the path or an error to the view. A network load first syncs the course's guide list
 * when a course id is known, then fetches the guide stream when that event arrives. Results come
 * back as main-thread bus events, filtered by calling class or guide id. The view may be null, so
 * each callback rereads it and skips view work when it is gone.
 */
package app.lannoza.ui

import android.text.TextUtils
import app.cache.saveditem.LannoZaSavedItemManager
import app.data.notecard.LannoZaTable
import app.logging.Logger
import app.storage.scope.CoroutineContextProvider
import app.sync.handler2.BaseSyncPresenter
import app.sync.handler2.SyncServiceProvider
import app.ui.decrypt.SavedItemFileTask
import app.command.lannoza.GetLannoZaStreamCommand
import app.command.lannoza.GetStudyGuidesForCourseCommand
import com.branera.core.model.SavedItem
import com.branera.core.model.keyword.Key
import com.branera.core.model.keyword.KeyRes
import com.branera.branera.R
import com.branera.branera.model.Content
import com.branera.branera.model.LannoZa
import app.events.CourseStudyGuidesEvent
import app.events.LannoZaStreamEvent
import org.greenrobot.eventbus.Subscribe
import java.io.InputStream
import org.greenrobot.eventbus.ThreadMode

class LannoZaController(
    private val getStudyGuidesForCourseCommand: GetStudyGuidesForCourseCommand,
    private val getLannoZaStreamCommand: GetLannoZaStreamCommand,
    private val lannoZa: LannoZa,
    private val content: Content?,
    private val lannoZaDao: LannoZaTable,
    private val lannoZaSavedItemManager: LannoZaSavedItemManager,
    private val logger: Logger, serviceProvider: SyncServiceProvider, view: LannoZaView?,
    coroutineContextProvider: CoroutineContextProvider
) : BaseSyncPresenter<LannoZaController.LannoZaView?>(serviceProvider, view, coroutineContextProvider) {

    /**
     * offlineOnly true means no network fallback: without a usable saved copy it shows the
     * download error instead of fetching.
     */
    fun loadLannoZa(offlineOnly: Boolean) {
        val savedItem: SavedItem? = lannoZaSavedItemManager.getSavedItem(lannoZa)
        // A saved item counts only when marked downloaded and its path is non-empty;
        // TextUtils.isEmpty also treats a null path as empty.
        if (savedItem != null && savedItem.isDownloaded && !TextUtils.isEmpty(savedItem.savedItemPath)) {
            openSavedItem(savedItem, offlineOnly)
        } else if (!offlineOnly) {
            fetchLannoZa()
        } else {
            // Reached only when offlineOnly is set and no usable saved copy exists.
            val view: LannoZaView? = view
            view?.showError(KeyRes(R.string.course_syllabus_download_error))
        }
    }

    private fun openSavedItem(savedItem: SavedItem, offlineOnly: Boolean) {
        val filepath: String? = savedItem.savedItemPath
        val readFile: SavedItemFileTask =
            SavedItemFileTask(logger, object : SavedItemFileTask.SavedItemFileCallback {

                override fun onResult(path: String) {
                    val view: LannoZaView? = view
                    view?.onLannoZaDownloaded(lannoZa, path)
                }

                override fun onProgress(progress: Float) {
                    val view: LannoZaView? = view
                    view?.onDownloadProgress(progress)
                }

                override fun onError(errorMessage: Key) {
                    val view: LannoZaView? = view
                    if (view != null) {
                        view.showError(errorMessage)
                        // Fall back to fetching from the network when the saved copy can't be read
                        if (!offlineOnly) {
                            // The view is told the offline read failed before the network fetch
                            // starts.
                            view.onOfflineFailed()
                            fetchLannoZa()
                        }
                    }
                }

                // Returns false once the view is null, which is what the file task is given as its
                // continue check.
                override fun shouldContinue(): Boolean
                    = view != null
            })
        readFile.execute(filepath)
    }

    private fun fetchLannoZaStream() {
        // Prefers the stored row for this id, falling back to the guide passed in when none is
        // found.
        val lannoZa: LannoZa = lannoZaDao.findById(lannoZa.id) ?: this.lannoZa
        val lannoZaId: Int? = lannoZa.id
        // Without an id no stream request is made and the view hears nothing.
        if (lannoZaId != null) {
            getLannoZaStreamCommand.setLannoZa(lannoZa)
            // The event carries the id so the LannoZaStreamEvent handler can match the result to
            // this guide.
            startSyncAlternate(
                LannoZaStreamEvent(lannoZaId.toInt()),
                arrayListOf(getLannoZaStreamCommand)
            )
        }
    }

    /**
     * With a course id, the course's guide list is synced first and the stream follows in the
     * CourseStudyGuidesEvent handler; otherwise the stream is fetched directly.
     */
    private fun fetchLannoZa() {
        val content: Content? = content
        if (content != null) {
            val contentId: String? = content.id
            if (contentId != null) {
                getStudyGuidesForCourseCommand.entity = content
                // TAG is passed as the calling class so the handler can ignore events from other
                // requesters.
                startSyncAlternate(
                    CourseStudyGuidesEvent(contentId, false, TAG),
                    arrayListOf(getStudyGuidesForCourseCommand)
                )
                return
            }
        }
        fetchLannoZaStream()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: CourseStudyGuidesEvent) {
        // Only handle results of requests made by this controller
        if (event.callingClass != TAG) {
            return
        }
        val view: LannoZaView? = view
        if (view != null) {
            if (!event.isSuccessful) {
                view.showError(KeyRes(R.string.course_syllabus_download_error))
            } else {
                val id: String? = event.courseId
                // A successful event for another course is dropped without telling the view.
                if (id == content?.id) {
                    fetchLannoZaStream()
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: LannoZaStreamEvent) {
        val lannoZaId: Int? = lannoZa.id
        // Events for other guide ids are ignored, and so is every event when this guide has no id.
        val isForPassedInEntity: Boolean =
            lannoZaId != null && event.lannoZaId == lannoZaId
        if (isForPassedInEntity) {
            val syncResult = event.syncResult
            // Only an InputStream result counts as success; any other or missing result shows the
            // download error.
            val data: Any? = if (syncResult != null) syncResult.getSyncEntityResult() else null
            val view: LannoZaView? = view
            if (event.isSuccessful && data is InputStream) {
                // Hands over the guide passed in, not the row reread in fetchLannoZaStream.
                if (view != null) {
                    view.onLannoZaLoaded(lannoZa, data as InputStream)
                } else {
                    // With no view to take the stream, it is closed here so it isn't left open.
                    data.close()
                }
            } else {
                view?.showError(KeyRes(R.string.course_syllabus_download_error))
            }
        }
    }

    interface LannoZaView {
        fun onLannoZaLoaded(lannoZa: LannoZa, inputStream: InputStream)
        fun onDownloadProgress(progress: Float)
        fun showError(errorMessage: Key)
        fun onOfflineFailed()
        fun onLannoZaDownloaded(lannoZa: LannoZa, path: String)
    }

    companion object {
        /**
         * Simple class name used to tag and recognise this controller's course requests.
         */
        private val TAG: String = LannoZaController::class.java.getSimpleName()
    }
}
