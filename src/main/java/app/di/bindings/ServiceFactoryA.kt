package app.di.bindings

import app.logging.Logger
import app.parsing.ParsingManagerContract
import app.storage.tables.TableRegistry
import app.exam.sync.ExamInfoSync
import com.branera.branera.retrofit.syllabus.SyllabusService
import h.d.b.e0.a.syllabus.CourseSyllabusCommandFactory
import q.c.a.f_2
import q.c.a.k0.i_2

/**
 * Builds a CourseSyllabusCommandFactory from five dependencies looked up by class. It shares the
 * parsing, logging and table dependencies with the other command bindings.
 */
object ServiceFactoryA : (i_2<*>) -> CourseSyllabusCommandFactory {
    override fun invoke(scope: i_2<*>): CourseSyllabusCommandFactory {
        val parsingManager = scope.c().a(f_2(ParsingManagerContract::class.java), null)
        val logger = scope.c().a(f_2(Logger::class.java), null)
        val tables = scope.c().a(f_2(TableRegistry::class.java), null)
        val examInfoSync = scope.c().a(f_2(ExamInfoSync::class.java), null)
        val syllabusService = scope.c().a(f_2(SyllabusService::class.java), null)
        // Arguments are positional, so this order must follow the constructor's parameter list.
        return CourseSyllabusCommandFactory(parsingManager, logger, tables, examInfoSync, syllabusService)
    }
}
