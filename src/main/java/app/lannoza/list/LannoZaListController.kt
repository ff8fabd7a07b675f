/*
 * Loads a course's study guides from the local LannoZaTable on the IO scope and shows them from
 * the main scope. On a first attempt outside saved-only mode it also starts a sync command. That
 * command's CourseStudyGuidesEvent, tagged with TAG, triggers a reload once it succeeds. In
 * saved-only mode, guides without a saved item are filtered out, and successful saved-item events
 * trigger reloads. Opening a guide requires a connection or a downloaded copy.
 */
package app.lannoza.list

import analytics.Indexed
import app.cache.saveditem.LannoZaSavedItemManager
import app.command.lannoza.GetStudyGuidesForCourseCommand
import app.data.notecard.LannoZaTable
import app.events.saved.SavedItemFailedEvent
import app.fragment.core.CoreMobileFragment
import app.network.NetworkObserver
import app.storage.scope.CoroutineContextProvider
import app.sync.handler2.BaseSyncPresenter
import app.sync.handler2.SyncServiceProvider
import app.events.CourseStudyGuidesEvent
import com.branera.core.model.SavedItem
import com.branera.core.model.SavedItemType
import com.branera.core.model.keyword.Key
import com.branera.core.model.keyword.KeyRes
import com.branera.branera.R
import com.branera.branera.model.Content
import com.branera.branera.model.LannoZa
import com.branera.branera.lannoza.LannoZaActivity
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class LannoZaListController(
        private val command: GetStudyGuidesForCourseCommand,
        private val lannoZaDao: LannoZaTable,
        private val networkChecker: NetworkObserver,
        private val content: Content,
        private val lannoZaSavedItemManager: LannoZaSavedItemManager,
        private val showOnlySavedItems: Boolean,
        private val navigationMethod: Indexed,
        coroutineContextProvider: CoroutineContextProvider,
        serviceProvider : SyncServiceProvider
) : BaseSyncPresenter<LannoZaListController.View>(serviceProvider, null,
        coroutineContextProvider = coroutineContextProvider, register = showOnlySavedItems) {


    companion object {
        /**
         * TAG travels in each dispatched event and is checked on receipt, so only events started
         * by this class are handled.
         */
        val TAG: String = LannoZaListController::class.java.simpleName
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: CourseStudyGuidesEvent) {
        if (view == null || event.callingClass != TAG) return

        // A success for a different course id is ignored. Any failure refreshes the view whatever
        // its course id.
        if (event.isSuccessful && event.courseId == content.id) {
            //load the study guides
            loadGuides(false)
        } else if (!event.isSuccessful) {
            view?.refreshView()
        }
    }

    /**
     * Should load the study guides obtained in [onEventMainThread] from the database and
     * display them to the view
     */
    fun loadGuides(firstTry: Boolean) {
        coroutineContextProvider.mainScope().launch {
            // The DAO read runs on the IO scope and is awaited here on the main scope, so the view
            // calls happen on the main scope.
            val studyGuides = loadStudyGuides().await()
            // An empty result is not pushed to the view, so rows already shown stay visible.
            if (studyGuides.isNotEmpty()) {
                view?.showStudyGuides(studyGuides)
            }
            // On a first try outside saved-only mode, a sync is always started, with loading shown
            // only when the local table is empty. For example, 0 local guides gives showLoading
            // true and 3 guides gives false. No empty message is shown in that branch. In every
            // other case an empty result shows the no-content message.
            if (firstTry && !showOnlySavedItems)
                dispatchCommand(studyGuides.isEmpty())
            else if (studyGuides.isEmpty()) {
                view?.showMessage(KeyRes(R.string.content_lannoza_list_no_content))
            }
        }
    }

    /**
     * Runs on a background thread despite its name. It only acts in saved-only mode and when the
     * event carries no error.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    fun onEventMainThread(event : SavedItemFailedEvent) {
        if (showOnlySavedItems && !event.error) {
            onItemDownloaded(event.savedItem)
        }
    }
    private fun onItemDownloaded(savedItem: SavedItem) {
        // Reloads only for LANNOZA items already downloaded. It passes false so no further sync is
        // dispatched.
        if (savedItem.savedItemType == SavedItemType.LANNOZA && savedItem.isDownloaded) {
            loadGuides(false)
        }
    }


    private fun dispatchCommand(showLoading: Boolean) {
        // Nothing is dispatched when the content has no id. The command's entity is set before the
        // command is handed to the sync.
        content.id?.let {
            command.entity = content
            startSyncAlternate(CourseStudyGuidesEvent(it, showLoading, TAG), arrayListOf(command))
        }
    }


    /**
     * Returns a Deferred. In saved-only mode, guides for which getSavedItem returns null are
     * dropped.
     */
    fun loadStudyGuides() = coroutineContextProvider.ioScope().async {
        lannoZaDao.findByCourseId(content.id)
                .let { studyGuides ->
                    if (showOnlySavedItems) studyGuides.filter { lannoZaSavedItemManager.getSavedItem(it) != null }
                    else studyGuides
                }
    }


    fun saveGuides(studyGuides: List<LannoZa>) {
        studyGuides.forEach {
            // Starts one download per guide. An empty list does nothing.
            lannoZaSavedItemManager.beginDownload(it)
        }
    }

    fun canOpenGuide(lannoZa: LannoZa): Boolean {
        val savedItem = lannoZaSavedItemManager.getSavedItem(lannoZa)
        // Online always allows opening. Offline requires a saved item marked downloaded. The &&
        // binds tighter than the ||.
        return networkChecker.isConnected() || savedItem != null && savedItem.isDownloaded
    }


    fun openLannoZa(fragment: CoreMobileFragment, lannoZa: LannoZa) {
        // Does nothing when the fragment has no context.
        val context = fragment.context ?: return
        if (canOpenGuide(lannoZa)) {
            fragment.startActivityForResult(
                    LannoZaActivity.createIntent(context, showOnlySavedItems, lannoZa,
                            content, navigationMethod),
                    0)
        }
    }

    interface View {
        /**
         * Show the study guides that were loaded to the view
         */
        fun showStudyGuides(studyGuides: List<LannoZa>)

        fun showMessage(key : Key)

        /**
         * Refresh the view
         */
        fun refreshView()
    }

}
