/*
 * Assembles a CoursesInProgressCommand from five container lookups. It combines the shared parsing
 * manager, logger and table registry with a ContentCache and a CoursesInProgressSource.
 */
package app.di.bindings

import app.content.progress.CoursesInProgressSource
import app.logging.Logger
import app.parsing.ParsingManagerContract
import app.storage.tables.TableRegistry
import app.syllabus.cache.ContentCache
import h.d.b.e0.a.syllabus.CoursesInProgressCommand
import org.kodein.di.TT
import org.kodein.di.bindings.NoArgBindingKodein

object BindingFactoryB : (NoArgBindingKodein<*>) -> CoursesInProgressCommand {
    override fun invoke(scope: NoArgBindingKodein<*>): CoursesInProgressCommand {
        val parsingManager = scope.dkodein.Instance(TT(ParsingManagerContract::class.java), null)
        val logger = scope.dkodein.Instance(TT(Logger::class.java), null)
        val tables = scope.dkodein.Instance(TT(TableRegistry::class.java), null)
        val contentCache = scope.dkodein.Instance(TT(ContentCache::class.java), null)
        val progressSource = scope.dkodein.Instance(TT(CoursesInProgressSource::class.java), null)
        // The arguments are positional, so this call must follow the constructor's parameter order
        // whenever that order changes.
        return CoursesInProgressCommand(parsingManager, logger, tables, contentCache, progressSource)
    }
}
