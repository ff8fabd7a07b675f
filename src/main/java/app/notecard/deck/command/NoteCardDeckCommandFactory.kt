/*
 * Builds note card deck commands. The injected services are shared across all commands, and each
 * call resolves a DeckNoteCardSync from Kodein.
 */
package app.notecard.deck.command

import app.events.bus.EventPublisher
import app.flashcards.DeckApi
import app.logging.Logger
import app.parsing.ParsingManagerContract
import app.storage.tables.TableRegistry
import content.sync.DeckNoteCardSync
import org.kodein.di.Kodein
import org.kodein.di.TT
import org.kodein.di.direct

class NoteCardDeckCommandFactory(
    val parsingManagerProvider: ParsingManagerContract,
    val logger: Logger,
    val daoCache: TableRegistry,
    val noteCardService: DeckApi,
    val eventBus: EventPublisher,
    val kodein: Kodein
) {

    /**
     * The handler is looked up per command rather than held by the factory, because each command
     * sets its handler's deck id. Whether that yields a new instance depends on the Kodein
     * binding.
     */
    fun createCommand(): NoteCardDeckCommand {
        return NoteCardDeckCommand(
            parsingManagerProvider,
            logger,
            daoCache,
            kodein.direct.dkodein.Instance(TT(DeckNoteCardSync::class.java), null),
            noteCardService,
            eventBus
        )
    }
}
