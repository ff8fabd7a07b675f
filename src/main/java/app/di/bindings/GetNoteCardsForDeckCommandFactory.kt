/*
 * Builds a GetNoteCardsForDeckCommand from six untagged container lookups: parsing manager,
 * logger, table registry, a DeckNoteCardMasterySync, the DeckApi and an EventPublisher. Lookups
 * run in the order written, so a missing later binding throws only after the earlier ones have
 * resolved.
 */
package app.di.bindings

import content.sync.DeckNoteCardMasterySync
import app.events.bus.EventPublisher
import app.flashcards.DeckApi
import app.logging.Logger
import app.notecard.deck.command.GetNoteCardsForDeckCommand
import app.parsing.ParsingManagerContract
import app.storage.tables.TableRegistry
import org.kodein.di.TT
import org.kodein.di.bindings.NoArgBindingKodein

object GetNoteCardsForDeckCommandFactory :
    Function1<NoArgBindingKodein<*>, GetNoteCardsForDeckCommand> {
    /**
     * DeckNoteCardMasterySync fills noteCardHandler, DeckApi fills noteCardService and
     * EventPublisher fills eventBus.
     */
    override operator fun invoke(`$this$provider`: NoArgBindingKodein<*>) =
        GetNoteCardsForDeckCommand(parsingProvider =
            `$this$provider`.dkodein.Instance(TT(ParsingManagerContract::class.java), null), logger =
            `$this$provider`.dkodein.Instance(TT(Logger::class.java), null), daoCache =
            `$this$provider`.dkodein.Instance(TT(TableRegistry::class.java), null), noteCardHandler =
            `$this$provider`.dkodein.Instance(TT(DeckNoteCardMasterySync::class.java), null), noteCardService =
            `$this$provider`.dkodein.Instance(TT(DeckApi::class.java), null), eventBus =
            `$this$provider`.dkodein.Instance(TT(EventPublisher::class.java), null))
}
