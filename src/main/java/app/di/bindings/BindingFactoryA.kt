/*
 * Builds a BulkExamQuestionsCommand when Kodein runs this binding. It pulls five untagged
 * dependencies from the container and passes them by position to the command's constructor.
 * Because the object is itself a function type, it can be handed straight to Kodein wherever a
 * no-argument binding lambda is expected.
 */
package app.di.bindings

import app.exam.sync.parsers.ExamQuestionsParser
import app.content.exam.ExamRepository
import app.logging.Logger
import app.parsing.ParsingManagerContract
import app.storage.tables.TableRegistry
import h.d.b.e0.a.exam.BulkExamQuestionsCommand
import org.kodein.di.TT
import org.kodein.di.bindings.NoArgBindingKodein

object BindingFactoryA : (NoArgBindingKodein<*>) -> BulkExamQuestionsCommand {
    override fun invoke(scope: NoArgBindingKodein<*>): BulkExamQuestionsCommand {
        // Passing null as the tag matches only the untagged binding for the type. If no such
        // binding exists, Kodein throws here, before the command is created.
        val examRepository = scope.dkodein.Instance(TT(ExamRepository::class.java), null)
        val questionsParser = scope.dkodein.Instance(TT(ExamQuestionsParser::class.java), null)
        val parsingManager = scope.dkodein.Instance(TT(ParsingManagerContract::class.java), null)
        val logger = scope.dkodein.Instance(TT(Logger::class.java), null)
        val tables = scope.dkodein.Instance(TT(TableRegistry::class.java), null)
        return BulkExamQuestionsCommand(examRepository, questionsParser, parsingManager, logger, tables)
    }
}
