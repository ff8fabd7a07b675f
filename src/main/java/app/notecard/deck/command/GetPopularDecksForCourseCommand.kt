/*
 * Fetches the popular decks of a course and streams them into one deck handler. The execute method
 * gives the handler the course id and then delegates to the base sync. Unlike
 * GetDecksForCourseCommand, it has no user filter and no cleanup after the sync.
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

class GetPopularDecksForCourseCommand(
    // Dependencies
    parsingProvider: ParsingManagerContract,
    logger: Logger,
    daoCache: TableRegistry,
    // Services
    private val service: DeckApi,
    // Handlers
    private val deckHandler: UserNoteCardDeckSync)
    : AbstractGetSyncCommand<Content>(parsingProvider, logger, daoCache)
{
    override val commandName: String
        get() = "GetPopularDecksForCourseCommand"

    override fun isStreaming(): Boolean
        = true

    /**
     * The single handler under the empty key receives the whole response.
     */
    override fun getParsers(): Map<String, ParsingHandler>
        {
            val map = HashMap<String, ParsingHandler>()
            map[""] = deckHandler
            return map
        }

    override fun execute(authenticationModel: MultiAuthProvider): SyncResult
    {
        // The course id is set before the sync, so the handler has it while the response is
        // parsed. A null entity passes null.
        deckHandler.setCourseId(entity?.id)
        return super.execute(authenticationModel)
    }

    /**
     * The whole course entity is passed to the service, not only its id.
     */
    override fun createCall(authenticationModel: MultiAuthProvider): retrofit2.Call<ResponseBody>? {
        return service.getPopularDecksForCourse(
            authenticationModel = authenticationModel,
            course = entity)
    }
}
