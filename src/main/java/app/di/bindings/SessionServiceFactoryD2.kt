/*
 * Builds a LegacyGetDecksForCourseCommand from five untagged bindings resolved through the scope's
 * dkodein. The three shared services come first, then CourseNoteCardDeckSync and DeckApi, and all
 * are passed by position. No command is cached between calls.
 */
package app.di.bindings

import app.logging.Logger
import app.parsing.ParsingManagerContract
import app.storage.tables.TableRegistry
import app.flashcards.DeckApi
import app.notecard.deck.command.LegacyGetDecksForCourseCommand
import content.sync.CourseNoteCardDeckSync
import org.kodein.di.TT
import org.kodein.di.bindings.NoArgBindingKodein

object SessionServiceFactoryD2 : Function1<NoArgBindingKodein<Any>, LegacyGetDecksForCourseCommand> {
  override fun invoke(scope: NoArgBindingKodein<Any>): LegacyGetDecksForCourseCommand {
    val token = TT(ParsingManagerContract::class.java)
    val dep0 = scope.dkodein.Instance(token, null)
    val token1 = TT(Logger::class.java)
    val dep1 = scope.dkodein.Instance(token1, null)
    val token2 = TT(TableRegistry::class.java)
    val dep2 = scope.dkodein.Instance(token2, null)
    val token3 = TT(CourseNoteCardDeckSync::class.java)
    val dep3 = scope.dkodein.Instance(token3, null)
    val token4 = TT(DeckApi::class.java)
    val dep4 = scope.dkodein.Instance(token4, null)
    // CourseNoteCardDeckSync comes fourth and DeckApi fifth. Swapping them here would have to be
    // matched in the constructor.
    val service = LegacyGetDecksForCourseCommand(dep0, dep1, dep2, dep3, dep4)
    return service
  }
}
