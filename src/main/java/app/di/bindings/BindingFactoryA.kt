package app.di.bindings

import app.exam.sync.parsers.ExamQuestionsParser
import app.content.exam.ExamRepository
import app.logging.Logger
import app.parsing.ParsingManagerContract
import app.storage.tables.TableRegistry
import h.d.b.e0.a.exam.BulkExamQuestionsCommand
import q.c.a.f_2
import q.c.a.k0.i_2

/**
 * Builds a BulkExamQuestionsCommand from five dependencies looked up by class in the scope. Each
 * call repeats every lookup.
 */
object BindingFactoryA : (i_2<*>) -> BulkExamQuestionsCommand {
    override fun invoke(scope: i_2<*>): BulkExamQuestionsCommand {
        val examRepository = scope.c().a(f_2(ExamRepository::class.java), null)
        val questionsParser = scope.c().a(f_2(ExamQuestionsParser::class.java), null)
        val parsingManager = scope.c().a(f_2(ParsingManagerContract::class.java), null)
        val logger = scope.c().a(f_2(Logger::class.java), null)
        val tables = scope.c().a(f_2(TableRegistry::class.java), null)
        // Arguments are positional, so this order must follow the constructor's parameter list.
        return BulkExamQuestionsCommand(examRepository, questionsParser, parsingManager, logger, tables)
    }
}
