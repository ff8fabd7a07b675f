/*
 * Loads a course's syllabus off the main thread, optionally keeping only downloaded items, and
 * passes it with its section headers to the view. A click is allowed when the device is connected
 * or the item is downloaded. It is then gated on free content or paid access before a video, exam
 * or lab screen opens. Videos watched past a twentieth of their duration first ask whether to
 * resume. Event bus handlers reload the list when this content or a saved video or quiz finishes
 * downloading, and the first load in full mode starts a download status sync.
 */
package app.syllabus.item

import analytics.Indexed
import app.storage.scope.CoroutineContextProvider
import app.dialog.showDialog
import app.events.saved.SavedItemFailedEvent
import app.fragment.core.CoreMobileFragment
import app.playback.settings.AppSettings
import app.sync.handler2.BaseSyncPresenter
import app.sync.handler2.SyncServiceProvider
import app.network.NetworkObserver
import app.util.DialogHelper
import app.data.manager.SyllabusManager
import app.cache.saveditem.SyllabusItemSavedItemManager
import app.data.notecard.SyllabusItemTable
import app.learning.mobile.event.ContentDownloadEvent
import h.d.b.navigation.VideoNavigator
import h.d.b.e0.a.syllabus.CourseSyllabusCommandFactory
import com.branera.core.model.SavedItem
import com.branera.core.model.SavedItemType
import com.branera.branera.exam.ExamActivity
import com.branera.branera.labs.LabDetailActivity
import com.branera.branera.model.Content
import com.branera.branera.model.SyllabusItem
import com.branera.branera.model.SyllabusItemType
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * syllabus presenter
 */
class SyllabusPresenter(private val syllabusManager: SyllabusManager,
                        private val syllabusItemDao: SyllabusItemTable,
                        private val courseSyllabusCommandBuilder: CourseSyllabusCommandFactory,
                        private val networkChecker: NetworkObserver,
                        private val syllabusItemSavedItemManager: SyllabusItemSavedItemManager,
                        private val content: Content,
                        private val showOnlySavedItems: Boolean,
                        private val navigationMethod: Indexed,
                        private val parameterManager: AppSettings,
                        coroutineContextProvider: CoroutineContextProvider,
                        serviceProvider: SyncServiceProvider)
    : BaseSyncPresenter<SyllabusPresenter.SyllabusView?>(serviceProvider, null, coroutineContextProvider,
    showOnlySavedItems) {

    /**
     * Screen callbacks; the view may be null, so every call in this class goes through a safe
     * call.
     */
    interface SyllabusView {
        fun showPaywall()
        fun showSyllabus(syllabusItems: List<SyllabusItem>, headerMap: Map<String, String>)
        fun showDownloadRemoved()
    }

    /**
     * A null item, or one that cannot be played right now, is ignored with no feedback to the
     * user.
     */
    fun onItemClicked(
        fragment: CoreMobileFragment,
        item: SyllabusItem?
    ) {
        if (item != null && canPlayItem(item)) {
            checkAccessAndPlay(fragment, item)
        }
    }

    /**
     * Starts a sync with a single syllabus command for this content, tagged with a download event
     * for the content id, or an empty id when it is null; the flag comes from loadSyllabus.
     */
    private fun sendDownloadStatus(downloaded: Boolean) {
        val command = courseSyllabusCommandBuilder.createCommand()
        command.entity = content
        startSyncAlternate(ContentDownloadEvent(content.id ?: "",
            downloaded),
            arrayListOf(command))
    }

    /**
     * Show dialog asking to resume or start from beginning
     */
    private fun showResumeDialog(fragment: CoreMobileFragment?,
                                 syllabusItem: SyllabusItem) {
        // Nothing is shown without a fragment. The dialog gets the title (empty if null) and the
        // stored progress (0 if null). Positive opens the video as it stands, neutral restarts it
        // and negative does nothing.
        fragment?.let { frag ->
            showDialog(frag, DialogHelper.showContinueDialog(frag,
                syllabusItem.title
                    ?: "",
                syllabusItem.videoProgress?.toLong() ?: 0,
                object : DialogHelper.ChoiceCallback {
                    override fun onPositive() {
                        VideoNavigator.openVideoFromFragment(frag,
                            syllabusItem,
                            showOnlySavedItems,
                            navigationMethod)
                    }

                    override fun onNegative() {}

                    override fun onNeutral() {
                        // Progress is reset and stored before opening, so later resume checks,
                        // which read progress from syllabusItemDao, see zero.
                        syllabusItem.videoProgress = 0
                        syllabusItemDao.insertOrUpdate(syllabusItem)
                        VideoNavigator.openVideoFromFragment(frag,
                            syllabusItem,
                            showOnlySavedItems,
                            navigationMethod)
                    }
                }))
        }

    }

    /**
     * Delivered on a background thread; only results with error false count, and only in
     * saved-items mode.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    fun onEventMainThread(event: SavedItemFailedEvent) {
        if (showOnlySavedItems && !event.error) {
            onSavedItemChanged(event.savedItem)
        }
    }

    /**
     * Check if the user can play the item based on the network
     * adn the local file state
     */
    private fun canPlayItem(item: SyllabusItem): Boolean {
        val savedItem = syllabusItemSavedItemManager.getSavedItem(item)
        // Because && binds tighter than ||, this reads as connected, or saved and downloaded; a
        // missing saved item blocks offline play.
        return networkChecker.isConnected() || savedItem != null && savedItem.isDownloaded
    }

    /**
     * Check that the user has access to the content and send to the navigator to
     * open that item
     */
    private fun checkAccessAndPlay(fragment: CoreMobileFragment, item: SyllabusItem) {
        // Free content opens for everyone; otherwise the subscription state must allow paid
        // content, or the view shows the paywall.
        if (content.free || parameterManager.userSubscriptionState.canAccessPaidContent) {
            openSyllabusItem(fragment,
                item)
        } else {
            view?.showPaywall()
        }
    }

    /**
     * Saved items to local storage
     */
    fun saveItems(syllabusList: List<SyllabusItem>) {
        // Starts one download per item and returns at once, without waiting for any of them to
        // finish.
        for (item in syllabusList) {
            syllabusItemSavedItemManager.beginDownload(item)
        }
    }

    /**
     * Requires a remote id, a fragment and an attached activity; if any is missing, the click does
     * nothing. The activity is started with request code 0.
     */
    private fun openLab(fragment: CoreMobileFragment?, item: SyllabusItem) {
        val remoteId = item.remoteId
        if (remoteId != null && fragment != null) {
            fragment.activity?.let {
                it.startActivityForResult(LabDetailActivity.newIntent(it,
                    false,
                    remoteId),
                    0)
            }
        }
    }

    /**
     * Same guards as openLab: without a remote id, fragment or activity, no exam screen opens.
     */
    private fun openExam(fragment: CoreMobileFragment?, item: SyllabusItem) {
        val remoteId = item.remoteId
        if (remoteId != null && fragment != null) {
            fragment.activity?.let {
                val intent = ExamActivity.createIntent(it,
                    remoteId)
                it.startActivityForResult(intent, 0)
            }
        }
    }

    /**
     * Loads the list of syllabus items and shows it in the view
     */
    fun loadSyllabus(firstCall: Boolean) {
        // Launched in the provider's main scope and suspends until the IO load completes before
        // touching the view.
        coroutineContextProvider.mainScope().launch {
            val listWithHeaders: SyllabusManager.SyllabusListWithHeaders = fetchSyllabusAsync().await()
            // An empty item list or an empty header map leaves the view unchanged, so stale rows
            // stay on screen.
            if (listWithHeaders.syllabusItemList.isNotEmpty() && listWithHeaders.headerMap.isNotEmpty()) {
                view?.showSyllabus(listWithHeaders.syllabusItemList,
                    listWithHeaders.headerMap)
            }
            // Only the first load in full mode reports status; reloads triggered by events pass
            // false and don't start another sync.
            if (firstCall && !showOnlySavedItems) {
                sendDownloadStatus(listWithHeaders.syllabusItemList.isEmpty())
            }
        }
    }

    /**
     * Asynchronously load the list of SyllabusItems, keeping only the downloaded ones
     * when only saved items are shown
     */
    private fun fetchSyllabusAsync(): Deferred<SyllabusManager.SyllabusListWithHeaders> = coroutineContextProvider.ioScope().async {
        // Runs in the IO scope; the returned object is changed in place when filtering, then
        // returned as the result.
        val listWithHeaders: SyllabusManager.SyllabusListWithHeaders = syllabusManager.loadSyllabusList(content)

        // In saved-items mode, keeps only items whose saved item exists and is downloaded, the
        // same test canPlayItem applies offline.
        if (showOnlySavedItems) {
            listWithHeaders.syllabusItemList = listWithHeaders.syllabusItemList.filter { item ->
                val savedItem = syllabusItemSavedItemManager.getSavedItem(item)
                savedItem != null && savedItem.isDownloaded
            }
        }
        listWithHeaders
    }


    /**
     * Videos need a non-blank path, quizzes pass as they are, and any other type is ignored. An
     * accepted item triggers a reload only once it is downloaded.
     */
    private fun onSavedItemChanged(item: SavedItem) {
        if (SavedItemType.VIDEO == item.savedItemType) {
            val path = item.savedItemPath
            if (null == path || path.isNullOrBlank()) {
                return
            }
        } else if (SavedItemType.QUIZ != item.savedItemType) {
            return
        }
        if (item.isDownloaded) {
            loadSyllabus(false)
        }
    }

    private fun openSyllabusItem(
            fragment: CoreMobileFragment,
            item: SyllabusItem) {

        if (item.type == SyllabusItemType.VIDEO) {
            // A missing or negative duration becomes 0, and a zero-length video is not opened at
            // all.
            val duration = Math.max(item.duration ?: 0, 0)
            if (duration == 0L) {
                return
            }

            // Progress stored locally, when present, overrides the item's copy, so the resume
            // check uses the latest saved position.
            val localItem = syllabusItemDao.findById(item.id)
            localItem?.videoProgress?.let {
                item.videoProgress = it
            }

            // resume dialog once more than a twentieth of the video was watched
            if ((item.videoProgress?.toLong() ?: 0) > duration / PROGRESS_DIVIDER) {
                // Reached when progress exceeds duration / 20 using integer division; for example,
                // a duration of 600 gives 30, so progress 31 shows the dialog and 30 plays
                // directly.
                showResumeDialog(fragment,
                    item)
                return
            }
            VideoNavigator.openVideoFromFragment(fragment,
                item,
                showOnlySavedItems,
                navigationMethod)
        } else if (item.type == SyllabusItemType.CA_ASSESSMENT) {
            // Assessments and practice exams both open the exam screen; any type not handled in
            // this chain does nothing.
            openExam(fragment,
                item)
        } else if (item.type == SyllabusItemType.PRACTICE_EXAM) {
            openExam(fragment,
                item)
        } else if (item.type == SyllabusItemType.CA_ACTIVITY) {
            openLab(fragment,
                item)
        }
    }

    /**
     * Only events for this content id count, with a null content id compared as empty; a download
     * reloads the list, and a removal tells the view.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: ContentDownloadEvent) {
        if (event.id == (content.id ?: "")) {
            if (event.isDownloaded) {
                loadSyllabus(false)
            } else if (event.isRemoved) {
                view?.showDownloadRemoved()
            }
        }
    }


    companion object {
        /**
         * The resume threshold: progress must exceed duration divided by this value.
         */
        private const val PROGRESS_DIVIDER = 20
    }

}
