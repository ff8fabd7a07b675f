/*
 * Fetches the note-card decks attached to a piece of content through the getDecksForContent
 * endpoint and streams them into a CourseNoteCardDeckSync handler. The execute method gives that
 * handler the entity's id and then runs the base sync unchanged.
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
import content.sync.CourseNoteCardDeckSync
import okhttp3.ResponseBody

class LegacyGetDecksForCourseCommand(
    // Dependencies
    parsingProvider: ParsingManagerContract,
    logger: Logger,
    daoCache: TableRegistry,
    // Handlers
    private val noteCardDeckHandler: CourseNoteCardDeckSync,
    // Services
    private val noteCardService: DeckApi)
    : AbstractGetSyncCommand<Content>(parsingProvider, logger, daoCache)
{
    /* Filter Params */
    var filterableUserId: String? = null

    override val commandName: String
        get() = "LegacyGetDecksForCourseCommand"

    override fun isStreaming(): Boolean
        = true

    override fun getParsers(): Map<String, ParsingHandler>
        {
            // A single handler is registered, under the empty key, for the whole response.
            val map = HashMap<String, ParsingHandler>()
            map[""] = noteCardDeckHandler
            return map
        }

    override fun execute(authenticationModel: MultiAuthProvider): SyncResult
    {
        // This must run before the base sync so the handler knows which content the parsed decks
        // belong to. A null entity passes null.
        noteCardDeckHandler.setCourseId(entity?.id)

        val result = super.execute(authenticationModel)
        return result
    }

    /**
     * The request is built from the content entity alone.
     */
    override fun createCall(authenticationModel: MultiAuthProvider): retrofit2.Call<ResponseBody> {
        return noteCardService.getDecksForContent(
            authenticationModel = authenticationModel,
            content = entity)
    }
}
