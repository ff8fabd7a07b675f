package app.di.bindings

import content.sync.DeckNoteCardMasterySync
import app.events.bus.EventPublisher
import app.flashcards.DeckApi
import app.logging.Logger
import app.notecard.deck.command.GetNoteCardsForDeckCommand
import app.parsing.ParsingManagerContract
import app.storage.tables.TableRegistry
import q.c.a.f_2
import q.c.a.k0.i_2

object GetNoteCardsForDeckCommandFactory :
    Function1<i_2<*>, GetNoteCardsForDeckCommand> {
    /**
     * Six dependencies, the most of any command here: the shared three plus
     * DeckNoteCardMasterySync, DeckApi, and an EventPublisher passed under the name eventBus.
     */
    override operator fun invoke(`$this$provider`: i_2<*>) =
        GetNoteCardsForDeckCommand(parsingManager =
            `$this$provider`.c().a(f_2(ParsingManagerContract::class.java), null), logger =
            `$this$provider`.c().a(f_2(Logger::class.java), null), tableRegistry =
            `$this$provider`.c().a(f_2(TableRegistry::class.java), null), deckNoteCardMasterySync =
            `$this$provider`.c().a(f_2(DeckNoteCardMasterySync::class.java), null), deckApi =
            `$this$provider`.c().a(f_2(DeckApi::class.java), null), eventBus =
            `$this$provider`.c().a(f_2(EventPublisher::class.java), null))
}
