/*
 * Assembles a NoteCardCommandDependencies from four untagged bindings plus the Kodein container
 * itself. The resolved logger, table registry, deck API and event publisher are passed first. The
 * container is passed last.
 */
package app.di.bindings

import app.events.bus.EventPublisher
import app.logging.Logger
import app.storage.tables.TableRegistry
import app.flashcards.DeckApi
import app.notecard.deck.command.NoteCardCommandDependencies
import org.kodein.di.TT
import org.kodein.di.bindings.NoArgBindingKodein

object KodeinAwareChainFactoryF2 : Function1<NoArgBindingKodein<Any>, NoteCardCommandDependencies> {
  override fun invoke(scope: NoArgBindingKodein<Any>): NoteCardCommandDependencies {
    val token = TT(Logger::class.java)
    val dep0 = scope.dkodein.Instance(token, null)
    val token1 = TT(TableRegistry::class.java)
    val dep1 = scope.dkodein.Instance(token1, null)
    val token2 = TT(DeckApi::class.java)
    val dep2 = scope.dkodein.Instance(token2, null)
    val token3 = TT(EventPublisher::class.java)
    val dep3 = scope.dkodein.Instance(token3, null)
    // This passes the container rather than one resolved instance, so the object built here gets
    // access to every binding, not only the four fetched above.
    val dep4 = scope.kodein
    val service = NoteCardCommandDependencies(dep0, dep1, dep2, dep3, dep4)
    return service
  }
}
