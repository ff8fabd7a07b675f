/*
 * Downloads the cards of one note-card deck and tracks the download state of an optional saved
 * item around that sync. The execute method marks the item as downloading, points the handler at
 * the deck id and resets its order, then runs the base sync. If the sync completes, the item is
 * marked downloaded and persisted through the SavedItem resolver, an analytics event is logged and
 * a SavedItemFailedEvent with error false is posted. Otherwise only the downloading flag is
 * cleared and the event carries error true. When savedItem is null, only the sync runs.
 */
package app.notecard.deck.command

import analytics.AnalyticsLogger
import app.analytics.events.ContentDownloadedEvent
import app.events.bus.EventPublisher
import app.events.saved.SavedItemFailedEvent
import app.flashcards.DeckApi
import app.logging.Logger
import app.parsing.ParsingManagerContract
import app.parsing.handler.ParsingHandler
import app.storage.tables.TableRegistry
import app.sync.SyncResult
import app.sync.command.AbstractGetSyncCommand
import com.branera.core.CoreApplication
import com.branera.core.model.SavedItem
import com.branera.core.model.auth.MultiAuthProvider
import com.branera.branera.model.NoteCardDeck
import content.sync.DeckNoteCardMasterySync
import okhttp3.ResponseBody

class GetNoteCardsForDeckCommand(
    // Dependencies
    parsingProvider: ParsingManagerContract,
    logger: Logger,
    daoCache: TableRegistry,
    // Handlers
    private val noteCardHandler: DeckNoteCardMasterySync,
    // Services
    private val noteCardService: DeckApi,
    // Events
    private val eventBus: EventPublisher)
    : AbstractGetSyncCommand<NoteCardDeck>(parsingProvider, logger, daoCache)
{
    /* Filter Params */
    var savedItem: SavedItem? = null

    override val commandName: String
        get() = "GetNoteCardsForDeckCommand"

    override fun isStreaming(): Boolean
        = true

    override fun getParsers(): Map<String, ParsingHandler>
        {
            val map = HashMap<String, ParsingHandler>()
            map[""] = noteCardHandler
            return map
        }

    override fun execute(authenticationModel: MultiAuthProvider): SyncResult
    {
        // Both flags are set before the sync starts, so any reader of this item sees it as in
        // progress and not yet downloaded.
        savedItem?.let { it.isDownloading = true }
        savedItem?.let { it.isDownloaded = false }

        noteCardHandler.setNotecardDeckId(entity?.id)
        noteCardHandler.resetOrder()
        val result = super.execute(authenticationModel)

        // Binding the item as a local value gives a non-null reference that stays the same for
        // both branches.
        savedItem?.let { item ->
            if (result.isSyncComplete)
            {
                item.isDownloaded = true
                item.isDownloading = false

                // The item is written back to storage only on success. On failure the flags change
                // in memory only.
                val savedItemResolver = daoCache.getResolver(SavedItem::class.java)
                AnalyticsLogger.logEvent(CoreApplication.getInstance(), ContentDownloadedEvent(NoteCardDeck()))
                savedItemResolver.insertOrUpdate(item)

                // Both outcomes post the same event type, and the error flag tells them apart;
                // outOfSpace is false in both branches.
                eventBus.post(SavedItemFailedEvent(item, error = false, outOfSpace = false))
            }
            else
            {
                item.isDownloading = false
                eventBus.post(SavedItemFailedEvent(item, error = true, outOfSpace = false))
            }
        }

        return result
    }

    override fun createCall(authenticationModel: MultiAuthProvider): retrofit2.Call<ResponseBody>
    {
        // The request is keyed only by the deck's id, so a null entity sends a null remoteId.
        return noteCardService.getDeck(
            authenticationModel = authenticationModel,
            remoteId = entity?.id)
    }
}
