package app.di.bindings

import app.events.bus.EventPublisher
import app.logging.Logger
import app.storage.tables.TableRegistry
import app.flashcards.DeckApi
import app.client.feature.domain.command.notecard.KodeinNoteCardDeckCommand
import q.c.a.f_2
import q.c.a.k0.i_2

/**
 * Unlike NoteCardDeckCommandFactory, there is no ParsingManagerContract here, so Logger is the
 * first argument.
 */
object KodeinAwareChainFactoryF2 : Function1<i_2<Any>, KodeinNoteCardDeckCommand> {
  override fun invoke(scope: i_2<Any>): KodeinNoteCardDeckCommand {
    val token = f_2(Logger::class.java)
    val dep0 = scope.c().a(token, null)
    val token1 = f_2(TableRegistry::class.java)
    val dep1 = scope.c().a(token1, null)
    val token2 = f_2(DeckApi::class.java)
    val dep2 = scope.c().a(token2, null)
    val token3 = f_2(EventPublisher::class.java)
    val dep3 = scope.c().a(token3, null)
    // The kodein comes from the scope itself and goes last.
    val dep4 = scope.kodein
    val service = KodeinNoteCardDeckCommand(dep0, dep1, dep2, dep3, dep4)
    return service
  }
}
