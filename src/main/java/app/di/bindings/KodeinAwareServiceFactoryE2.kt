/*
 * Creates a NoteCardDeckCommandFactory from five untagged bindings and the scope's Kodein
 * container. It resolves the same four services as KodeinAwareChainFactoryF2 and adds a
 * ParsingManagerContract at the front. The container again comes last.
 */
package app.di.bindings

import app.events.bus.EventPublisher
import app.logging.Logger
import app.parsing.ParsingManagerContract
import app.storage.tables.TableRegistry
import app.flashcards.DeckApi
import app.notecard.deck.command.NoteCardDeckCommandFactory
import org.kodein.di.TT
import org.kodein.di.bindings.NoArgBindingKodein

object KodeinAwareServiceFactoryE2 : Function1<NoArgBindingKodein<Any>, NoteCardDeckCommandFactory> {
  override fun invoke(scope: NoArgBindingKodein<Any>): NoteCardDeckCommandFactory {
    val token = TT(ParsingManagerContract::class.java)
    val dep0 = scope.dkodein.Instance(token, null)
    val token1 = TT(Logger::class.java)
    val dep1 = scope.dkodein.Instance(token1, null)
    val token2 = TT(TableRegistry::class.java)
    val dep2 = scope.dkodein.Instance(token2, null)
    val token3 = TT(DeckApi::class.java)
    val dep3 = scope.dkodein.Instance(token3, null)
    val token4 = TT(EventPublisher::class.java)
    val dep4 = scope.dkodein.Instance(token4, null)
    // Unlike dep0 to dep4, this is the container handle itself, not a resolved instance.
    val dep5 = scope.kodein
    val service = NoteCardDeckCommandFactory(dep0, dep1, dep2, dep3, dep4, dep5)
    return service
  }
}
