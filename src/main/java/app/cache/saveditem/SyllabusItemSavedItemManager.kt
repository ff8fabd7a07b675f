/*
 * Adapts syllabus items to the shared saved-item manager as VIDEO items. Downloads are gated on
 * the item type's downloadable flag, and an analytics event is recorded whenever a download
 * command is built.
 */
package app.cache.saveditem

import analytics.AnalyticsLogger
import app.command.video.VideoCommandFactory
import app.data.notecard.SyllabusItemTable
import app.download.BaseSavedItemDataManager
import app.events.bus.EventPublisher
import app.logging.Logger
import app.network.NetworkObserver
import app.playback.settings.AppSettings
import app.storage.scope.CoroutineContextProvider
import app.storage.stats.StorageStatsProvider
import app.storage.tables.SavedItemTable
import app.sync.command.SyncCommand
import app.sync.handler2.SyncServiceProvider
import com.branera.core.CoreApplication
import com.branera.core.model.SavedItem
import com.branera.core.model.SavedItemType
import com.branera.branera.model.Content
import com.branera.branera.model.SyllabusItem
import app.analytics.events.ContentDownloadedEvent

class SyllabusItemSavedItemManager(
    savedItemDao: SavedItemTable,
    logger: Logger,
    eventBus: EventPublisher,
    dao: SyllabusItemTable,
    parameterManager: AppSettings,
    networkChecker: NetworkObserver,
    coroutineContextProvider: CoroutineContextProvider,
    serviceProvider: SyncServiceProvider,
    storageStatsProvider: StorageStatsProvider,
    private val videoCommandBuilder: VideoCommandFactory,
) : BaseSavedItemDataManager<SyllabusItem, SyllabusItemTable, Content>(
    savedItemDao,
    logger,
    eventBus,
    dao,
    parameterManager,
    networkChecker,
    storageStatsProvider,
    coroutineContextProvider,
    serviceProvider
) {

    /**
     * Returns false when the content, its type or the flag is null, so only a type marked
     * downloadable passes.
     */
    override fun canDownload(content: SyllabusItem?): Boolean {
        return content?.type?.downloadable ?: false
    }

    /**
     * A null id gives an empty key.
     */
    override fun getItemKey(entity: SyllabusItem): String {
        return entity.id ?: ""
    }


    /**
     * The analytics event is logged before the command is made, on every call.
     * SavedItemSyncManager calls this once per pending video each time it builds its queue.
     */
    override fun createDownloadRequest(entity: SyllabusItem, savedItem: SavedItem): SyncCommand {
        AnalyticsLogger.logEvent(CoreApplication.getAppContext(), ContentDownloadedEvent(entity))
        val command = videoCommandBuilder.create()
        command.bindEntity(entity, savedItem)
        return command
    }

    /**
     * Delegates to the base class unchanged.
     */
    override fun getSavedItem(content: SyllabusItem?): SavedItem? {
        return super.getSavedItem(content)
    }

    /**
     * SavedItemSyncManager's video lookup reads saved items of this same type.
     */
    override fun getItemType(entity: SyllabusItem): SavedItemType {
        return SavedItemType.VIDEO
    }

}
