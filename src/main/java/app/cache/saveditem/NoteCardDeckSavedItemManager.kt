/*
 * Adapts note card decks to the shared saved-item manager, reporting them as NOTECARD items and
 * building their download commands from a deck command factory.
 */
package app.cache.saveditem

import app.data.notecard.NoteCardDeckTable
import app.download.BaseSavedItemDataManager
import app.events.bus.EventPublisher
import app.logging.Logger
import app.network.NetworkObserver
import app.notecard.deck.command.NoteCardDeckCommandFactory
import app.playback.settings.AppSettings
import app.storage.scope.CoroutineContextProvider
import app.storage.stats.StorageStatsProvider
import app.storage.tables.SavedItemTable
import app.sync.command.SyncCommand
import app.sync.handler2.SyncServiceProvider
import com.branera.core.model.SavedItem
import com.branera.core.model.SavedItemType
import com.branera.branera.model.Content
import com.branera.branera.model.NoteCardDeck

/**
 * The constructor order differs from the base class order, so the arguments are re-ordered when
 * forwarded; the deck command factory is kept for this class only.
 */
class NoteCardDeckSavedItemManager(
    savedItemDao: SavedItemTable,
    logger: Logger,
    noteCardDeckDao: NoteCardDeckTable,
    private val deckCommandBuilder: NoteCardDeckCommandFactory,
    eventBus: EventPublisher,
    parameterManager: AppSettings,
    networkChecker: NetworkObserver,
    coroutineContextProvider: CoroutineContextProvider,
    storageStatsProvider: StorageStatsProvider,
    serviceProvider: SyncServiceProvider
) : BaseSavedItemDataManager<NoteCardDeck, NoteCardDeckTable, Content>(
    savedItemDao,
    logger,
    eventBus,
    noteCardDeckDao,
    parameterManager,
    networkChecker,
    storageStatsProvider,
    coroutineContextProvider,
    serviceProvider
) {
    /**
     * Every deck is downloadable, including a null one.
     */
    override fun canDownload(content: NoteCardDeck?): Boolean {
        return true
    }

    override fun getItemType(entity: NoteCardDeck): SavedItemType {
        return SavedItemType.NOTECARD
    }

    /**
     * The deck id is already text and is used as is; a null id gives an empty string.
     */
    override fun getItemKey(entity: NoteCardDeck): String {
        return entity.id ?: ""
    }

    /**
     * The deck and saved item are bound onto the factory's command before it is returned.
     */
    override fun createDownloadRequest(entity: NoteCardDeck, savedItem: SavedItem): SyncCommand {
        val command = deckCommandBuilder.createCommand()
        command.bindDeck(entity, savedItem)
        return command
    }
}
