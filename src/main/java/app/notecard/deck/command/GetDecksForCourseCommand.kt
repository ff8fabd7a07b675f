/*
 * Fetches the note-card decks of one course, optionally filtered to one user, and streams the
 * response into a single deck handler. The execute method first primes that handler with the
 * course id and the current user filter, then runs the base sync. Afterwards it clears the filter,
 * so callers must set filterableUserId again before every run that should be filtered.
 */
package app.notecard.deck.command

import app.flashcards.DeckApi
import app.logging.Logger
import app.parsing.ParsingManagerContract
import app.parsing.handler.ParsingHandler
import app.storage.tables.TableRegistry
import app.sync.SyncResult
import app.sync.command.AbstractGetSyncCommand
import com.branera.core.model.auth.MultiAuthProvider
import com.branera.branera.model.Content
import content.sync.UserNoteCardDeckSync
import okhttp3.ResponseBody

class GetDecksForCourseCommand(
    // Dependencies
    parsingProvider: ParsingManagerContract,
    logger: Logger,
    daoCache: TableRegistry,
    // Handlers
    private val noteCardDeckHandler: UserNoteCardDeckSync,
    // Services
    private val noteCardService: DeckApi)
    : AbstractGetSyncCommand<Content>(parsingProvider, logger, daoCache)
{
    /* Filter Params */
    var filterableUserId: String? = null

    override val commandName: String
        get() = "GetDecksForCourseCommand"

    override fun isStreaming(): Boolean
        = true

    /**
     * Only one handler is registered, under the empty key, so the deck handler receives the whole
     * response.
     */
    override fun getParsers(): Map<String, ParsingHandler>
        {
            val map = HashMap<String, ParsingHandler>()
            map[""] = noteCardDeckHandler
            return map
        }

    override fun execute(authenticationModel: MultiAuthProvider): SyncResult
    {
        // A null entity passes a null course id to the handler rather than failing here.
        noteCardDeckHandler.setCourseId(entity?.id)
        noteCardDeckHandler.setUserId(filterableUserId)

        val result = super.execute(authenticationModel)

        // The filter is cleared only after the base sync returns, so it stays fixed for the whole
        // run. If super.execute throws, this reset does not happen.
        filterableUserId = null

        return result
    }

    /**
     * The request carries the whole course entity plus the user filter as it stands at call time.
     */
    override fun createCall(authenticationModel: MultiAuthProvider): retrofit2.Call<ResponseBody> {
        return noteCardService.getDecksForCourse(
            authenticationModel = authenticationModel,
            course = entity,
            userId = filterableUserId)
    }
}
