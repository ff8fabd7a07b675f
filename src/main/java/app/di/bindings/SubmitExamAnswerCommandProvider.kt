package app.di.bindings

import app.content.exam.ExamRepository
import h.d.b.e0.a.exam.SubmitExamAnswerCommand
import app.logging.Logger
import app.parsing.ParsingManagerContract
import app.storage.tables.TableRegistry
import q.c.a.f_2
import q.c.a.k0.i_2

/**
 * Builds a new SubmitExamAnswerCommand per call. Unlike the other exam commands it takes no
 * parser, so it has only four dependencies.
 */
object SubmitExamAnswerCommandProvider : Function1<i_2<*>, SubmitExamAnswerCommand> {
    override fun invoke(scope: i_2<*>): SubmitExamAnswerCommand {
        val examRepository = scope.c().a(
            f_2(ExamRepository::class.java),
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
        // The repository comes first, matching the constructor's parameter order.
        return h.d.b.e0.a.exam.SubmitExamAnswerCommand(
            examRepository,
            parsingManagerContract,
            logger,
            tableRegistry
        )
    }
}
