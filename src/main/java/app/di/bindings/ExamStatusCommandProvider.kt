package app.di.bindings

import app.content.exam.ExamRepository
import h.d.b.e0.a.exam.ExamStatusCommand
import app.exam.sync.parsers.ExamInfoParser
import app.logging.Logger
import app.parsing.ParsingManagerContract
import app.storage.tables.TableRegistry
import q.c.a.f_2
import q.c.a.k0.i_2

/**
 * Builds a new ExamStatusCommand on every call; the provider object itself holds no state.
 */
object ExamStatusCommandProvider : Function1<i_2<*>, ExamStatusCommand> {
    override fun invoke(scope: i_2<*>): ExamStatusCommand {
        val examRepository = scope.c().a(
            f_2(ExamRepository::class.java),
            null
        )
        val examInfoParser = scope.c().a(
            f_2(ExamInfoParser::class.java),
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
        // Positional arguments: ExamInfoParser goes second, between the repository and the parsing
        // manager, matching the constructor order.
        return h.d.b.e0.a.exam.ExamStatusCommand(
            examRepository,
            examInfoParser,
            parsingManagerContract,
            logger,
            tableRegistry
        )
    }
}
