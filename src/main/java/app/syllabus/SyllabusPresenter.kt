/*
 * Coordinates the syllabus screen's three lists. At construction it sets itself as the view of the
 * syllabus, note-card deck and LannoZa controllers, and then it forwards refresh, open and save
 * requests to them. It passes their callbacks on to the attached SyllabusView. The view and all
 * controllers are nullable and detach clears them, so every forwarding call does nothing
 * afterwards. Through DownloadStorageGate it also decides which syllabus items may be downloaded.
 */
package app.syllabus

import android.view.ViewGroup
import analytics.event.ContentType as AnalyticsContentType
import app.network.NetworkObserver
import app.storage.tables.SavedItemTable
import app.playback.settings.AppSettings
import app.fragment.core.CoreMobileFragment
import app.ratings.dialog.RatingsDialog
import app.storage.download.DownloadStorageGate
import app.storage.stats.StorageStatsProvider
import app.rating.RatingType
import app.notecard.deck.NoteCardDeckPresenter
import app.lannoza.list.LannoZaListController
import app.syllabus.item.SyllabusPresenter as SyllabusListController
import app.sync.handler2.BaseSyncPresenter
import com.branera.core.model.keyword.Key
import com.branera.core.model.keyword.KeyRes
import com.branera.branera.R
import com.branera.branera.model.Content
import com.branera.branera.model.NoteCardDeck
import com.branera.branera.model.LannoZa
import com.branera.branera.model.SyllabusItem
import com.branera.branera.model.SyllabusItemType
import com.branera.branera.model.param.LAParameterType

/**
 * Implements all three controller callback interfaces, so one object receives the results of every
 * list.
 */
class SyllabusPresenter(
        var view: SyllabusView?,
        var syllabusListController: SyllabusListController?,
        var deckListController: NoteCardDeckPresenter?,
        var lannoZaListController: LannoZaListController?,
        private val ratingsDialogProvider: RatingsDialog,
        private val content: Content,
        parameterManager: AppSettings,
        savedItemDao: SavedItemTable,
        storageStatsProvider: StorageStatsProvider, networkChecker: NetworkObserver) : DownloadStorageGate<SyllabusItem>(parameterManager, savedItemDao, storageStatsProvider, networkChecker), SyllabusListController.SyllabusView, NoteCardDeckPresenter.ViewCallbacks, LannoZaListController.View {

    /**
     * Runs once the constructor properties are set, so each non-null controller reports to this
     * presenter from the start. A null controller is skipped.
     */
    init {
        syllabusListController?.attachView(this)
        deckListController?.attachView(this)
        lannoZaListController?.attachView(this)
    }

    fun setDeckListRefreshing(refreshing: Boolean) {
        deckListController?.refreshDecks(refreshing)
    }

    fun setLannoZaListRefreshing(refreshing: Boolean) {
        lannoZaListController?.loadGuides(refreshing)
    }

    fun setSyllabusListRefreshing(isRefreshing: Boolean) {
        syllabusListController?.loadSyllabus(isRefreshing)
        if (isRefreshing) {
            isNotCurrentCourse
        }
    }

    override fun isItemAllowed(entity: SyllabusItem): Boolean {
        // Only VIDEO items pass the gate's check; every other SyllabusItemType returns false. The
        // identity comparison works because enum constants are singletons.
        return if (entity.type === SyllabusItemType.VIDEO) true else false
    }

    fun openNoteCardDeck(fragment: CoreMobileFragment, model: NoteCardDeck) {
        deckListController?.onDeckClicked(fragment, model)
    }

    fun openLannoZa(fragment: CoreMobileFragment, lannoZa: LannoZa) {
        lannoZaListController?.openLannoZa(fragment, lannoZa)
    }

    fun openSyllabusItem(fragment: CoreMobileFragment, model: SyllabusItem) {
        syllabusListController?.onItemClicked(fragment, model)
    }

    /**
     * A required sync is shown to the user as the syllabus list's load-failure message.
     */
    override fun onSyncRequired() {
        view?.showSyllabusError(KeyRes(R.string.notification_this_list_failed_to_load_try_again))
    }

    /**
     * Access denial and the paywall callback below only dismiss the loading indicator. Nothing
     * else is shown here.
     */
    override fun onAccessDenied() {
        view?.hideLoading()
    }

    override fun showPaywall() {
        view?.hideLoading()
    }

    override fun showDecks(noteCardDeckList: List<NoteCardDeck>) {
        view?.showNoteCardDecks(noteCardDeckList)
    }

    override fun showStudyGuides(lannoZaList: List<LannoZa>) {
        view?.showStudyGuides(lannoZaList)
    }

    /**
     * Messages arriving through this callback appear in the view's note-card error area.
     */
    override fun showMessage(key: Key) {
        view?.showNoteCardError(key)
    }

    override fun showSyllabus(syllabusList: List<SyllabusItem>, headerMap: Map<String, String>) {
        // The scroll flag is read from settings on every call, so a changed setting applies to the
        // next list delivered.
        view?.showSyllabus(syllabusList, headerMap, parameterManager.getBooleanParameter(LAParameterType.ScrollToFirstUnwatchedVideo).value)
    }

    fun showDeckError(key: Key) {
        view?.showDeckError(key)
    }

    /**
     * A removed download is reported to the user as the note-card load-failure message.
     */
    override fun showDownloadRemoved() {
        view?.showNoteCardLoadError(KeyRes(R.string.notification_this_list_failed_to_load_try_again))
    }

    /**
     * Shows the LannoZa list's load-failure message instead of reloading any data.
     */
    override fun refreshView() {
        view?.showLannoZaError(KeyRes(R.string.notification_this_list_failed_to_load_try_again))
    }

    /**
     * True when the content's tags do not include "Current_Course". An empty tag collection
     * therefore counts as not current.
     */
    val isNotCurrentCourse: Boolean
        get() = !content.tags.contains("Current_Course")

    /**
     * Hands each list to its own controller to store. A controller already cleared by detach drops
     * its list silently.
     */
    fun updateLists(syllabusList: List<SyllabusItem>, noteCardDeckList: List<NoteCardDeck>, lannoZaList: List<LannoZa>) {
        syllabusListController?.saveItems(syllabusList)
        deckListController?.saveDeckList(noteCardDeckList)
        lannoZaListController?.saveGuides(lannoZaList)
    }

    /**
     * Detaches each controller and then nulls it, and clears the view last. Later callbacks and
     * forwarding calls then find null and do nothing.
     */
    fun detach() {
        syllabusListController?.detach()
        syllabusListController = null
        deckListController?.detach()
        deckListController = null
        lannoZaListController?.detach()
        lannoZaListController = null
        view = null
    }

    /**
     * Returns null and shows nothing when no parent group is given. Otherwise it rates the course,
     * using empty strings for a missing id or title.
     */
    fun showRatingsDialog(group: ViewGroup?, listener: RatingsDialog.RatingsListener?): androidx.appcompat.app.AlertDialog.Builder? {
        return if (group != null) ratingsDialogProvider.showRatingsDialogFor(
                RatingType.COURSE,
                content.id ?: "",
                content.title ?: "",
                AnalyticsContentType.COURSE, group, listener) else null
    }

    /**
     * Reads the subscription state from settings on each call, so it follows the latest stored
     * value.
     */
    fun canAccessPaidContent(): Boolean {
        return parameterManager.getUserSubscriptionState().canAccessPaidContent
    }

    /**
     * Callbacks the screen implements. Each one receives ready-to-display lists or a localizable
     * Key.
     */
    interface SyllabusView {
        fun showSyllabusError(text: Key)
        fun showLannoZaError(text: Key)
        fun hideLoading()
        fun showNoteCardDecks(itemList: List<NoteCardDeck>)
        fun showStudyGuides(itemList: List<LannoZa>)
        fun showNoteCardError(text: Key)
        fun showDeckError(text: Key)
        fun showNoteCardLoadError(text: Key)
        fun showSyllabus(itemList: List<SyllabusItem>, headerMap: Map<String, String>, scrollToFirstUnwatchedVideo: Boolean)
    }
}

/** The settings the download gate was built with. */
private val DownloadStorageGate<*>.parameterManager: AppSettings
    get() = getParameterManager()

/** Makes [view] the view this presenter reports to. */
private fun <V> BaseSyncPresenter<V>.attachView(view: V) {
    this.view = view
}
