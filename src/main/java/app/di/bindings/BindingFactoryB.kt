package app.di.bindings

import app.content.progress.CoursesInProgressSource
import app.logging.Logger
import app.parsing.ParsingManagerContract
import app.storage.tables.TableRegistry
import app.syllabus.cache.ContentCache
import h.d.b.e0.a.syllabus.CoursesInProgressCommand
import q.c.a.f_2
import q.c.a.k0.i_2

/**
 * Builds a CoursesInProgressCommand from five dependencies looked up by class. Every invocation
 * repeats all five lookups.
 */
object BindingFactoryB : (i_2<*>) -> CoursesInProgressCommand {
    override fun invoke(scope: i_2<*>): CoursesInProgressCommand {
        val parsingManager = scope.c().a(f_2(ParsingManagerContract::class.java), null)
        val logger = scope.c().a(f_2(Logger::class.java), null)
        val tables = scope.c().a(f_2(TableRegistry::class.java), null)
        val contentCache = scope.c().a(f_2(ContentCache::class.java), null)
        val progressSource = scope.c().a(f_2(CoursesInProgressSource::class.java), null)
        // Arguments are positional, so this order must follow the constructor's parameter list.
        return CoursesInProgressCommand(parsingManager, logger, tables, contentCache, progressSource)
    }
}
