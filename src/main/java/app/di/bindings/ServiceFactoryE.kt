package app.di.bindings

import app.logging.Logger
import app.parsing.ParsingManagerContract
import app.storage.tables.TableRegistry
import app.syllabus.cache.SyllabusCache
import com.branera.branera.retrofit.syllabus.SyllabusService
import h.d.b.e0.a.syllabus.CourseSyllabusCommand
import q.c.a.f_2
import q.c.a.k0.i_2

/**
 * Builds a CourseSyllabusCommand. It differs from ServiceFactoryA's inputs only by taking
 * SyllabusCache instead of ExamInfoSync.
 */
object ServiceFactoryE : (i_2<*>) -> CourseSyllabusCommand {
    override fun invoke(scope: i_2<*>): CourseSyllabusCommand {
        val parsingManager = scope.c().a(f_2(ParsingManagerContract::class.java), null)
        val logger = scope.c().a(f_2(Logger::class.java), null)
        val tables = scope.c().a(f_2(TableRegistry::class.java), null)
        val syllabusCache = scope.c().a(f_2(SyllabusCache::class.java), null)
        val syllabusService = scope.c().a(f_2(SyllabusService::class.java), null)
        // Arguments are positional, so this order must follow the constructor's parameter list.
        return CourseSyllabusCommand(parsingManager, logger, tables, syllabusCache, syllabusService)
    }
}
