/*
 * Runs a streaming sync that fetches a deck's note cards and keeps a saved item's download flags
 * in step with it. bindDeck sets the deck and the saved item before execute runs. execute then
 * prepares the note card handler and leaves the request and parsing to the base command.
 * Afterwards it records the outcome on the saved item.
 */
package app.notecard.deck.command

import app.events.bus.EventPublisher
import app.events.saved.SavedItemFailedEvent
import app.flashcards.DeckApi
import app.logging.Logger
import app.parsing.ParsingManagerContract
import app.parsing.handler.ParsingHandler
import app.storage.tables.SavedItemTable
import app.storage.tables.TableRegistry
import app.sync.SyncResult
import app.sync.command.AbstractGetSyncCommand
import com.branera.core.model.SavedItem
import com.branera.core.model.auth.MultiAuthProvider
import com.branera.branera.model.NoteCardDeck
import content.sync.DeckNoteCardSync
import okhttp3.ResponseBody
import retrofit2.Call

class NoteCardDeckCommand(
    parsingProvider: ParsingManagerContract,
    logger: Logger,
    daoCache: TableRegistry,
    val noteCardHandler: DeckNoteCardSync,
    val noteCardService: DeckApi,
    val eventBus: EventPublisher
) : AbstractGetSyncCommand<NoteCardDeck>(
    parsingProvider,
    logger,
    daoCache
) {
    /**
     * This is optional. When it is null, execute still syncs but skips every flag update, the
     * persistence and the event.
     */
    var savedItem: SavedItem? = null

    override fun execute(authenticationModel: MultiAuthProvider): SyncResult {
        savedItem?.isDownloading = true
        savedItem?.isDownloaded = false

        // Points the handler at the bound deck before the base execute streams the response into
        // it through getParsers.
        noteCardHandler.setNotecardDeckId(entity?.id)
        noteCardHandler.resetOrder()

        return super.execute(authenticationModel).also {
            savedItem?.let { savedItem ->
                if (it.isSyncComplete) {
                    savedItem.isDownloaded = true
                    savedItem.isDownloading = false

                    // Persist the finished download before notifying listeners
                    (daoCache.getResolver(SavedItem::class.java) as SavedItemTable).insertOrUpdate(savedItem)

                    eventBus.post(SavedItemFailedEvent(savedItem, false, false))
                } else {
                    savedItem.isDownloading = false
                    eventBus.post(SavedItemFailedEvent(savedItem, true, false))
                }
            }
        }
    }

    override val commandName: String get() = "LegacyGetNoteCardsForDeckCommand"

    override fun getParsers(): Map<String, ParsingHandler> {
        return hashMapOf(
            "" to noteCardHandler
        )
    }

    override fun isStreaming(): Boolean = true

    override fun createCall(authenticationModel: MultiAuthProvider): Call<ResponseBody> =
        noteCardService.createDeck(authenticationModel, DeckApi.DeckRequest(entity?.name, entity?.userId?.toIntOrNull()))

    /**
     * Call this before execute. With a null deck, the handler id and the request fields are null.
     */
    fun bindDeck(deck: NoteCardDeck?, savedItem: SavedItem?) {
        this.savedItem = savedItem
        entity = deck
    }
}
