/*
 * Builds a CourseSyllabusCommandFactory from the parsing manager, logger and table registry,
 * together with an ExamInfoSync and the SyllabusService. It resolves the same dependencies as
 * ServiceFactoryE, except that ExamInfoSync takes the place of SyllabusCache.
 */
package app.di.bindings

import app.logging.Logger
import app.parsing.ParsingManagerContract
import app.storage.tables.TableRegistry
import app.exam.sync.ExamInfoSync
import com.branera.branera.retrofit.syllabus.SyllabusService
import h.d.b.e0.a.syllabus.CourseSyllabusCommandFactory
import org.kodein.di.TT
import org.kodein.di.bindings.NoArgBindingKodein

object ServiceFactoryA : (NoArgBindingKodein<*>) -> CourseSyllabusCommandFactory {
    override fun invoke(scope: NoArgBindingKodein<*>): CourseSyllabusCommandFactory {
        val parsingManager = scope.dkodein.Instance(TT(ParsingManagerContract::class.java), null)
        val logger = scope.dkodein.Instance(TT(Logger::class.java), null)
        val tables = scope.dkodein.Instance(TT(TableRegistry::class.java), null)
        val examInfoSync = scope.dkodein.Instance(TT(ExamInfoSync::class.java), null)
        val syllabusService = scope.dkodein.Instance(TT(SyllabusService::class.java), null)
        // The argument order here matches the lookup order above and must track the constructor's
        // parameter order.
        return CourseSyllabusCommandFactory(parsingManager, logger, tables, examInfoSync, syllabusService)
    }
}
