/*
 * Manages the saved copy of an entity of type E by finding its SavedItem record, starting
 * downloads through a sync service, and deleting records and their files, posting a bus event for
 * each change. Subclasses supply the key, the item type and the SyncCommand for an entity. The key
 * and type drive both the database lookup and the sync-queue lookup string. The sync service
 * arrives later through a provider callback registered in init, so every call on it is skipped
 * until it connects. A download start runs the storage-limit check, then prepareSavedItem, then
 * queueDownload.
 */
package app.download

import app.event.SavedItemEvent
import app.events.bus.EventPublisher
import app.events.saved.SavedItemWaitingForWifiEvent
import app.events.saved.SavedItemQueuedEvent
import app.events.saved.SavedItemPausedEvent
import app.events.saved.SavedItemDeletedEvent
import app.events.saved.SavedItemSyncEvent
import app.logging.Logger
import app.network.NetworkObserver
import app.playback.settings.AppSettings
import app.storage.scope.CoroutineContextProvider
import app.storage.stats.StorageStatsProvider
import app.storage.tables.BaseTable
import app.storage.tables.SavedItemTable
import app.sync.command.SyncCommand
import app.sync.handler2.SyncServiceCallback
import app.sync.handler2.SyncServiceProvider
import com.branera.core.model.SavedItem
import com.branera.core.model.SavedItemType
import com.branera.core.sync.service.SyncService
import java.io.File
import java.util.ArrayList

abstract class BaseSavedItemDataManager<E, D : BaseTable<E>, C>(
        private val savedItemDao: SavedItemTable,
        private val logger: Logger,
        private val eventBus: EventPublisher,
        private val dao: D,
        private val parameterManager: AppSettings,
        private val networkChecker: NetworkObserver,
        private val storageStatsProvider: StorageStatsProvider,
        private val coroutineContextProvider: CoroutineContextProvider,
        serviceProvider: SyncServiceProvider) : SavedItemDataManager<E, C> {
    /**
     * Null until the provider reports a connection, and every use goes through a safe call.
     */
    private var syncService: SyncService? = null

    init {
        // The registered callback only stores the connected service. The calls below reach it once
        // the provider calls back.
        serviceProvider.registerListener(object : SyncServiceCallback {
            override fun onServiceConnected(service: SyncService) {
                setSyncService(service)
            }
        })
    }

    /**
     * Removes only the record and cancels any queued command. Files on disk stay, unlike
     * deleteDownload.
     */
    override fun removeDownload(entity: E?) {
        deleteSavedItem(getSavedItem(entity))
    }

    /**
     * ERROR is the default, so a null from prepareSavedItem (already downloaded, already
     * downloading or canDownload false) or a false from queueDownload (no connection) both report
     * ERROR. The SavedItem is returned only with SUCCESS.
     */
    override fun beginDownload(entity: E): Pair<SavedItemDataManager.DownloadResult, SavedItem?> {
        logger.logInfo("${BaseSavedItemDataManager::class.java.simpleName}", "beginDownloadSavedItem ($entity) called for ${getItemKey(entity)}")
        var result = SavedItemDataManager.DownloadResult.ERROR
        var savedItem: SavedItem? = null
        // The limit is checked per item type before any lookup, so a full type reports
        // LIMIT_REACHED even for items that are already saved.
        if (storageStatsProvider.isLimitReached(getItemType(entity))) {
            result = SavedItemDataManager.DownloadResult.LIMIT_REACHED
        } else {
            prepareSavedItem(entity)?.let { savedItemFound ->
                if (queueDownload(entity, savedItemFound)) {
                    result = SavedItemDataManager.DownloadResult.SUCCESS
                    savedItem = savedItemFound
                }
            }
        }
        return Pair(result, savedItem)
    }


    /**
     * A command still pending in the sync service supplies its SavedItem, which is marked as
     * downloading; otherwise the database row is read by key and type. A null entity gives null.
     */
    override fun getSavedItem(entity: E?): SavedItem? {
        return entity?.let {
            var item = findInSyncQueue(it)
            if (item != null) {
                item.isDownloading = true
            } else {
                item = savedItemDao.getItemById(getItemKey(it), getItemType(it))
            }
            item
        }
    }

    /**
     * Posts a paused event only for items whose downloading flag is set; null or idle items are
     * ignored.
     */
    override fun notifyIfDownloading(savedItem: SavedItem?) {
        savedItem?.let {
            if (it.isDownloading) {
                eventBus.post(SavedItemPausedEvent(it))
            }
        }
    }

    /**
     * Null entries are skipped, so the results list can be shorter than entityList. Results
     * SUCCESS, ERROR, LIMIT_REACHED give LIMIT_REACHED, and an empty list gives SUCCESS.
     */
    open fun beginDownloadAll(entityList: List<E?>): Pair<SavedItemDataManager.DownloadResult, List<SavedItemDataManager.DownloadResult>> {
        val results = mutableListOf<SavedItemDataManager.DownloadResult>()
        entityList.forEach { entity ->
            entity?.let {
                results.add(beginDownload(it).first)
            }
        }
        // A reached limit outranks an error, which outranks success
        val saveItemResult = results.firstOrNull { it == SavedItemDataManager.DownloadResult.LIMIT_REACHED }
                ?: results.firstOrNull { it == SavedItemDataManager.DownloadResult.ERROR }
                ?: SavedItemDataManager.DownloadResult.SUCCESS

        return Pair(saveItemResult, results)
    }

    /**
     * The order is: the record is removed, then the pending command is cancelled by combinationId,
     * then the deleted event is posted.
     */
    open fun deleteSavedItem(savedItem: SavedItem?) {
        savedItem?.let {
            savedItemDao.delete(it)
            syncService?.cancelCommand(it.combinationId)
            eventBus.post(SavedItemDeletedEvent(it))
        }
    }

    /**
     * Null, blank or non-existing paths are skipped.
     */
    protected fun deleteFile(path: String?) {
        path?.let {
            if (!it.isBlank()) {
                val file = File(path)
                if (file.exists()) {
                    file.delete()
                }
            }
        }
    }

    /**
     * Both savedItemPath and extras are treated as file paths. Unlike deleteSavedItem, no sync
     * command is cancelled here and a plain SavedItemEvent is posted.
     */
    open fun deleteSavedItemAndFiles(savedItem: SavedItem?) {
        savedItem?.let {
            deleteFile(savedItem.savedItemPath)
            deleteFile(savedItem.extras)
            savedItemDao.delete(savedItem)
            eventBus.post(SavedItemEvent(savedItem))
        }
    }

    /**
     * The lookup checks the sync queue first, then the database.
     */
    open fun deleteDownload(entity: E?) {
        entity?.let {
            deleteSavedItemAndFiles(getSavedItem(it))
        }
    }

    protected abstract fun getItemKey(entity: E): String

    abstract fun createDownloadRequest(entity: E, savedItem: SavedItem): SyncCommand

    protected abstract fun getItemType(entity: E): SavedItemType

    /**
     * For type t and key k the command is looked up as "t:k". It returns null when no service is
     * connected or nothing is queued.
     */
    private fun findInSyncQueue(entity: E): SavedItem? {
        return syncService?.getCancellableCommand("${getItemType(entity)}:${getItemKey(entity)}")?.getSavedItem()
    }

    /**
     * Because getSavedItem marks queued items as downloading, an entity still in the sync queue is
     * always rejected here. Otherwise the existing record is reused or a new SavedItem is built
     * from the entity's type and key.
     */
    private fun prepareSavedItem(entity: E): SavedItem? {
        var item = getSavedItem(entity)
        if (item != null && item.isDownloaded ||
                item != null && item.isDownloading ||
                !canDownload(entity)) {
            return null
        }
        item = item ?: SavedItem(null, getItemType(entity), getItemKey(entity))
        return item
    }

    private fun setSyncService(syncService: SyncService?) {
        this.syncService = syncService
    }

    /**
     * Returns true both when the item is stored to wait for Wi-Fi and when it is queued. Only the
     * no-connection case returns false.
     */
    private fun queueDownload(entity: E, savedItem: SavedItem): Boolean {
        // The flag is reset before any branch, so the passed object is changed even when false is
        // returned.
        savedItem.isDownloaded = false
        // Wi-Fi only saving without Wi-Fi: store the item without starting the download
        if (parameterManager.isOnlySaveContentViaWifi()
                && !networkChecker.isWifiConnected()) {
            savedItem.isDownloading = false
            // Only the waiting branch writes the record here. The queued branch hands it to the
            // sync command instead.
            savedItemDao.insertOrUpdate(savedItem)
            eventBus.post(SavedItemWaitingForWifiEvent(savedItem))
        } else if (!networkChecker.isConnected()) {
            return false
        } else {
            savedItem.isDownloading = true
            // The single command is wrapped in a list because the service takes a batch.
            val syncCommand = createDownloadRequest(entity, savedItem)
            val syncCommandList = ArrayList<SyncCommand>()
            syncCommandList.add(syncCommand)
            syncService?.syncWithAuthentication(SavedItemSyncEvent(), syncCommandList)
            eventBus.post(SavedItemQueuedEvent(savedItem))
        }
        return true
    }
}
