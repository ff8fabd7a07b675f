/*
 * Adapts LannoZa entities to the shared saved-item manager by overriding four of its members:
 * downloadability, item type, key and download command. Every constructor argument except the
 * command factory is forwarded to the base class, with the storage stats provider passed ahead of
 * the coroutine context provider.
 */
package app.cache.saveditem

import app.command.lannoza.DownloadCommandFactory
import app.data.notecard.LannoZaTable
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
import com.branera.core.model.SavedItem
import com.branera.core.model.SavedItemType
import com.branera.branera.model.Content
import com.branera.branera.model.LannoZa

/**
 * Connects study guides to the shared saved-item logic, with the LANNOZA type and factory-made
 * download commands.
 */
class LannoZaSavedItemManager(
    savedItemDao: SavedItemTable,
    logger: Logger,
    eventBus: EventPublisher,
    dao: LannoZaTable,
    parameterManager: AppSettings,
    networkChecker: NetworkObserver,
    coroutineContextProvider: CoroutineContextProvider,
    serviceProvider: SyncServiceProvider,
    storageStatsProvider: StorageStatsProvider,
    private val lannoZaCommandBuilder: DownloadCommandFactory
) : BaseSavedItemDataManager<LannoZa, LannoZaTable, Content>(
    savedItemDao,
    logger,
    eventBus,
    dao,
    parameterManager,
    networkChecker,
    storageStatsProvider,
    coroutineContextProvider,
    serviceProvider
)  {

    /**
     * Returns true for every argument, null included.
     */
    override fun canDownload(content: LannoZa?): Boolean {
        return true
    }

    override fun getItemType(entity: LannoZa): SavedItemType {
        return SavedItemType.LANNOZA
    }

    /**
     * Converts the id to text, so id 42 gives "42"; a null id gives an empty string.
     */
    override fun getItemKey(entity: LannoZa): String {
        return entity.id?.toString() ?: ""
    }

    /**
     * Asks the factory for a command and binds the entity and its saved item to it before
     * returning it.
     */
    override fun createDownloadRequest(entity: LannoZa, savedItem: SavedItem): SyncCommand {
        val command = lannoZaCommandBuilder.createCommand()
        command.setDownloadTarget(entity, savedItem)
        return command
    }

}
