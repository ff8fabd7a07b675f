package app.di.bindings

import app.content.exam.ExamRepository
import h.d.b.e0.a.exam.GradeExamCommand
import app.exam.sync.parsers.ExamResultsParser
import app.logging.Logger
import app.parsing.ParsingManagerContract
import app.storage.tables.TableRegistry
import q.c.a.f_2
import q.c.a.k0.i_2

/**
 * Builds a new GradeExamCommand per call; the wiring matches the other exam commands, with
 * ExamResultsParser as the parser.
 */
object GradeExamCommandProvider : Function1<i_2<*>, GradeExamCommand> {
    override fun invoke(scope: i_2<*>): GradeExamCommand {
        val examRepository = scope.c().a(
            f_2(ExamRepository::class.java),
            null
        )
        val examResultsParser = scope.c().a(
            f_2(ExamResultsParser::class.java),
            null
        )
        val parsingManagerContract = scope.c().a(
            f_2(ParsingManagerContract::class.java),
            null
        )
        val logger = scope.c().a(
            f_2(Logger::class.java),
            null
        )
        val tableRegistry = scope.c().a(
            f_2(TableRegistry::class.java),
            null
        )
        // Positional arguments; the results parser goes second, between the repository and the
        // parsing manager.
        return h.d.b.e0.a.exam.GradeExamCommand(
            examRepository,
            examResultsParser,
            parsingManagerContract,
            logger,
            tableRegistry
        )
    }
}
