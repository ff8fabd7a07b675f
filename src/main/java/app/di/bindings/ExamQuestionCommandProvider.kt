package app.di.bindings

import app.content.exam.ExamRepository
import h.d.b.e0.a.exam.ExamQuestionCommand
import app.exam.sync.parsers.ExamQuestionParser
import app.logging.Logger
import app.parsing.ParsingManagerContract
import app.storage.tables.TableRegistry
import q.c.a.f_2
import q.c.a.k0.i_2

/**
 * Builds a new ExamQuestionCommand per call. Its wiring is identical to ExamStatusCommandProvider
 * except for the parser, which is ExamQuestionParser here.
 */
object ExamQuestionCommandProvider : Function1<i_2<*>, ExamQuestionCommand> {
    override fun invoke(scope: i_2<*>): ExamQuestionCommand {
        val examRepository = scope.c().a(
            f_2(ExamRepository::class.java),
            null
        )
        val examQuestionParser = scope.c().a(
            f_2(ExamQuestionParser::class.java),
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
        // Positional arguments; the parser goes second, right after the repository.
        return h.d.b.e0.a.exam.ExamQuestionCommand(
            examRepository,
            examQuestionParser,
            parsingManagerContract,
            logger,
            tableRegistry
        )
    }
}
