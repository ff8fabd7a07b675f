package app.syllabus.download

import app.download.SavedItemDataManager
import app.event.SavedItemEvent
import app.events.saved.SavedItemEvent as BaseSavedItemEvent
import app.events.saved.SavedItemWaitingForWifiEvent
import app.events.saved.SavedItemQueuedEvent
import app.events.saved.SavedItemFailedEvent
import app.events.saved.SavedItemProgressEvent
import app.events.saved.SavedItemUpdatedEvent
import app.network.NetworkObserver
import app.storage.scope.CoroutineContextProvider
import app.sync.handler2.SyncServiceCallback
import app.sync.handler2.SyncServiceProvider
import com.branera.core.model.SavedItem
import com.branera.core.sync.service.SyncService
import com.branera.branera.R
import com.branera.branera.model.Content
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.ThreadMode
import org.greenrobot.eventbus.Subscribe

/**
 * Responsible for managing the download state for a given piece of content (or [SavedItem]).
 *
 * Use this class by instantiating it, then calling [bind]. From there, use the callbacks in
 * [ContentDownloadPresenter.DownloadView] to update your UI appropriately. After using this class,
 * be sure to call [unregisterSync].
 */
abstract class ContentDownloadPresenter<E>(open var savedItemManager: SavedItemDataManager<in E, in Content>,
                                           val networkChecker: NetworkObserver,
                                           val coroutineContextProvider: CoroutineContextProvider,
                                           syncServiceProvider: SyncServiceProvider) {
    var entity: E? = null
        private set
    private var savedItem: SavedItem? = null
    var syncService: SyncService? = null
    var view: DownloadView<E>? = null
        private set

    /**
     * syncService stays null until the provider connects, so registerSync() and unregisterSync()
     * do nothing before then; the connection callback registers this presenter itself.
     */
    init {
        syncServiceProvider.registerListener(object : SyncServiceCallback {
            override fun onServiceConnected(syncService: SyncService) {
                this@ContentDownloadPresenter.syncService = syncService
                this@ContentDownloadPresenter.syncService?.registerListener(this@ContentDownloadPresenter)
            }
        })
    }

    companion object {
        /**
         * Scales a downloaded fraction from 0 to 1 into a percentage.
         */
        const val PROGRESS_MULTI = 100
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    fun onEvent(event: SavedItemEvent) {
        // isDownloaded() refetches the saved item. A full rebind happens only once the matching
        // item has finished downloading.
        coroutineContextProvider.mainScope.launch {
            if (matchesEntity(event) && isDownloaded()) {
                savedItem = null
                bind(view, entity)
            }
        }
    }


    /**
     * @param downloadView The view that will be used to render the downloaded state and progress.
     * @param entity The entity to be downloaded.
     */
    fun bind(downloadView: DownloadView<E>?, entity: E?){
        this.view = downloadView
        this.entity = entity
        // Clearing this first stops an item from a previously bound entity from driving the state
        // below.
        this.savedItem = null
        registerSync()
        fetchSavedItem()
        refreshView()
        savedItemManager.notifyIfDownloading(savedItem)
        // Queued is checked before downloaded and downloading, so a queued item always shows as
        // waiting for network. If there is no item and no connection, only refreshView() changes
        // the view.
        if(savedItem != null && savedItem!!.isQueued)
            showWaitingForNetwork()
        else if(savedItem != null && savedItem!!.isDownloaded)
            showDownloaded()
        else if(savedItem != null && savedItem!!.isDownloading)
            showDownloading()
        else if (networkChecker.isConnected()) {
            view?.clearStatus()
            // The download prompt appears only when the view both enables downloads and reports
            // the entity as downloadable.
            if(view?.isDownloadEnabled2 == true && view?.isDownloadable == true) {
                view?.showStatus(R.string.content_syllabus_line_item_download, android.R.color.black)
            } else {
                view?.showNotDownloaded()
            }
        }
    }

    fun fetchSavedItem() {
        savedItem = savedItemManager.getSavedItem(entity)
    }

    fun registerSync(){
        syncService?.registerListener(this)
    }

    fun refreshView(){
        view?.apply {
            when {
                // The view's own offline flag wins. Otherwise an existing saved item counts as
                // online even without a connection.
                !isOnline -> showOffline()
                networkChecker.isConnected() || savedItem != null -> showOnline()
                else -> showOffline()
            }
        }
    }

    /**
     * Starts a new download for the current entity.
     */
    fun refreshSavedItem() {
        // The downloading state is posted before the download begins. Nothing starts when entity
        // is null.
        showDownloading()
        // beginDownload returns a pair. The cast throws if its second value is not a SavedItem.
        entity?.let { savedItem = savedItemManager.beginDownload(it).second as SavedItem }
    }


    /**
     * Removes an existing download.
     *
     * @param readyForDownload whether the view should offer the download again, if it is
     * downloadable.
     */
    fun removeDownload(readyForDownload: Boolean) {
        // The download is removed only while a view is bound, but savedItem is cleared either way.
        view?.run {
            savedItemManager.removeDownload(entity)
            clearStatus()
            if(readyForDownload) {
                if(isDownloadable) {
                    showStatus(R.string.content_syllabus_line_item_download, R.color.learning_center_primary_black)
                } else {
                    showNotDownloaded()
                }
            } else {
                showNotDownloaded()
            }
        }
        savedItem = null
    }

    fun isDownloaded(fetch: Boolean = true): Boolean {
        if(fetch) fetchSavedItem()
        return savedItem?.isDownloaded ?: false
    }

    fun isDownloading(fetch: Boolean = true): Boolean {
        if(fetch) fetchSavedItem()
        return savedItem?.isDownloading ?: false
    }

    fun isQueued(fetch: Boolean): Boolean {
        if(fetch) fetchSavedItem()
        return savedItem?.isQueued ?: false
    }

    /** Stops listening for sync events; the same as [unregisterSync]. */
    fun release() = unregisterSync()

    fun unregisterSync(){
        syncService?.unregisterListener(this)
    }

    /**
     * Stops a running download, or starts one if the entity is neither queued nor downloaded.
     */
    fun toggleDownload() {
        if (savedItemManager.canDownload(entity)) {
            // The item is fetched once here, and the checks below reuse it through fetch = false.
            fetchSavedItem()
            // A queued item is left alone. A downloading one is stopped and removed, offering the
            // download again only if the view enables downloads. An item already downloaded is
            // left unchanged.
            if (isQueued(false)) return
            if (isDownloading(false)) {
                removeDownload(view?.isDownloadEnabled2 ?: false)
            } else if (!isDownloaded(false)) {
                refreshSavedItem()
            }
        }
    }

    /**
     * Should be used to render the UI when a download finishes.
     */
    fun showDownloaded(){
        coroutineContextProvider.mainScope.launch {
            view?.run {
                clearStatus()
                showStatus(getDownloadedTextRes(), R.color.learning_center_green)
            }
        }
    }

    /**
     * Should be used to render the UI when it is waiting for an available network connection in
     * order to continue download.
     */
    fun showWaitingForNetwork(){
        coroutineContextProvider.mainScope.launch {
            view?.run {
                clearStatus()
                showStatus(R.string.content_syllabus_line_item_waiting_for_network, android.R.color.holo_orange_light)
            }
        }
    }

    /**
     * Should be used to refresh the downloading state.
     */
    fun showDownloading(){
        coroutineContextProvider.mainScope.launch {
            view?.showStatus(R.string.content_syllabus_line_item_click_to_stop_download, android.R.color.holo_orange_dark)
            view?.setStopVisible(true)
        }
    }

    /**
     * These handlers are marked for background delivery, so every view change is posted to
     * mainScope.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    fun onEvent(event: SavedItemWaitingForWifiEvent){
        if(matchesEntity(event)) showWaitingForNetwork()
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    fun onEvent(event: SavedItemQueuedEvent){
        if(matchesEntity(event)) showDownloading()
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    fun onEvent(event: SavedItemProgressEvent){
        if(matchesEntity(event)) updateProgress(event)
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    fun onEvent(event: SavedItemFailedEvent){
        if(matchesEntity(event)) coroutineContextProvider.mainScope.launch {
            if (!event.error) showDownloaded()
            else if (event.outOfSpace)
                view?.showStatus(R.string.content_syllabus_line_item_error_downloading, R.color.error)
            else view?.showStatus(R.string.content_syllabus_line_item_error_downloading, R.color.error)
        }
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    fun onEvent(event: SavedItemUpdatedEvent){
        if(matchesEntity(event)) showWaitingForNetwork()
    }

    /**
     * Shows the download progress as a percentage; unknown sizes show as 0.
     */
    fun updateProgress(event: SavedItemProgressEvent) {
        if(event.totalSize == 0L){
            showDownloading()
            return
        }
        // The zero check above runs before this division, so it never divides by zero. For
        // example, 512 of 2048 bytes gives 0.25 * 100 = 25.
        var progress = (event.downloaded.toFloat()/event.totalSize.toFloat() * PROGRESS_MULTI).toInt()
        // -1 marks an unknown size. The value computed above would be meaningless (512 with a
        // total of -1 gives -51200), so it is replaced by 0.
        if(event.downloaded == -1L || event.totalSize == -1L) progress = 0
        coroutineContextProvider.mainScope.launch {
            view?.updateProgress(progress, event.downloaded, event.totalSize)
        }
    }

    /** Re-reads the saved item and redraws the bound view, as a fresh [bind] does. */
    fun refreshState() = bind(view, entity)

    /** Whether an entity is bound to a view. */
    fun checkActive(): Boolean = view != null && entity != null

    abstract fun getDownloadedTextRes(): Int
    /**
     * @param savedItem The saved item of an event; returns whether it belongs to the current
     * entity, so that the UI only updates for matching events.
     */
    abstract fun matchesSavedItem(savedItem: SavedItem): Boolean

    fun matchesEntity(event: BaseSavedItemEvent): Boolean {
        return matchesSavedItem(event.savedItem)
    }

    interface DownloadView<out E>{
        fun showNotDownloaded()
        fun setStopVisible(showing: Boolean)
        val isDownloadEnabled2: Boolean
        fun showStatus(stringToSet: Int?, colorToSet: Int?)
        fun showOnline()
        fun updateProgress(progress: Int, downloaded: Long, totalSize: Long)
        fun clearStatus()
        val isOnline: Boolean
        fun showOffline()
        val isDownloadable: Boolean
    }
}
