/*
 * Builds a CourseSyllabusCommand from the parsing manager, logger, table registry, a SyllabusCache
 * and the SyllabusService. Since ServiceFactoryA draws on four of the same bindings, changing any
 * of those shared services affects both syllabus builders.
 */
package app.di.bindings

import app.logging.Logger
import app.parsing.ParsingManagerContract
import app.storage.tables.TableRegistry
import app.syllabus.cache.SyllabusCache
import com.branera.branera.retrofit.syllabus.SyllabusService
import h.d.b.e0.a.syllabus.CourseSyllabusCommand
import org.kodein.di.TT
import org.kodein.di.bindings.NoArgBindingKodein

object ServiceFactoryE : (NoArgBindingKodein<*>) -> CourseSyllabusCommand {
    override fun invoke(scope: NoArgBindingKodein<*>): CourseSyllabusCommand {
        val parsingManager = scope.dkodein.Instance(TT(ParsingManagerContract::class.java), null)
        val logger = scope.dkodein.Instance(TT(Logger::class.java), null)
        val tables = scope.dkodein.Instance(TT(TableRegistry::class.java), null)
        // The SyllabusCache lookup is the only dependency that sets this command apart from the
        // one ServiceFactoryA's factory receives in place of ExamInfoSync.
        val syllabusCache = scope.dkodein.Instance(TT(SyllabusCache::class.java), null)
        val syllabusService = scope.dkodein.Instance(TT(SyllabusService::class.java), null)
        return CourseSyllabusCommand(parsingManager, logger, tables, syllabusCache, syllabusService)
    }
}
