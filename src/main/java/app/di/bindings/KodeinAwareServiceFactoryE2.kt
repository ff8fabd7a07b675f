package app.di.bindings

import app.events.bus.EventPublisher
import app.logging.Logger
import app.parsing.ParsingManagerContract
import app.storage.tables.TableRegistry
import app.flashcards.DeckApi
import app.notecard.deck.command.NoteCardDeckCommandFactory
import q.c.a.f_2
import q.c.a.k0.i_2

object KodeinAwareServiceFactoryE2 : Function1<i_2<Any>, NoteCardDeckCommandFactory> {
  override fun invoke(scope: i_2<Any>): NoteCardDeckCommandFactory {
    val token = f_2(ParsingManagerContract::class.java)
    val dep0 = scope.c().a(token, null)
    val token1 = f_2(Logger::class.java)
    val dep1 = scope.c().a(token1, null)
    val token2 = f_2(TableRegistry::class.java)
    val dep2 = scope.c().a(token2, null)
    val token3 = f_2(DeckApi::class.java)
    val dep3 = scope.c().a(token3, null)
    val token4 = f_2(EventPublisher::class.java)
    val dep4 = scope.c().a(token4, null)
    // The scope's kodein is passed directly instead of being looked up by token.
    val dep5 = scope.kodein
    // That kodein is the sixth argument. The five resolved dependencies keep their lookup order
    // ahead of it.
    val service = NoteCardDeckCommandFactory(dep0, dep1, dep2, dep3, dep4, dep5)
    return service
  }
}
