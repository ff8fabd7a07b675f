package app.di.bindings

import app.logging.Logger
import app.parsing.ParsingManagerContract
import app.storage.tables.TableRegistry
import app.flashcards.DeckApi
import app.notecard.deck.command.LegacyGetDecksForCourseCommand
import content.sync.CourseNoteCardDeckSync
import q.c.a.f_2
import q.c.a.k0.i_2

/**
 * Builds a LegacyGetDecksForCourseCommand from five resolved dependencies. Each invoke returns a
 * new instance.
 */
object SessionServiceFactoryD2 : Function1<i_2<Any>, LegacyGetDecksForCourseCommand> {
  override fun invoke(scope: i_2<Any>): LegacyGetDecksForCourseCommand {
    val token = f_2(ParsingManagerContract::class.java)
    val dep0 = scope.c().a(token, null)
    val token1 = f_2(Logger::class.java)
    val dep1 = scope.c().a(token1, null)
    val token2 = f_2(TableRegistry::class.java)
    val dep2 = scope.c().a(token2, null)
    val token3 = f_2(CourseNoteCardDeckSync::class.java)
    val dep3 = scope.c().a(token3, null)
    val token4 = f_2(DeckApi::class.java)
    val dep4 = scope.c().a(token4, null)
    // The arguments are positional, so dep0 to dep4 must keep the constructor's parameter order.
    val service = LegacyGetDecksForCourseCommand(dep0, dep1, dep2, dep3, dep4)
    return service
  }
}
