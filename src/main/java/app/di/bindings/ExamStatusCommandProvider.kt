/*
 * Creates an ExamStatusCommand from five container bindings: the exam repository, an
 * ExamInfoParser, the parsing manager contract, the logger and the table registry. They are
 * fetched one after another and passed to the constructor in that same order.
 */
package app.di.bindings

import app.content.exam.ExamRepository
import h.d.b.e0.a.exam.ExamStatusCommand
import app.exam.sync.parsers.ExamInfoParser
import app.logging.Logger
import app.parsing.ParsingManagerContract
import app.storage.tables.TableRegistry
import org.kodein.di.TT
import org.kodein.di.bindings.NoArgBindingKodein

object ExamStatusCommandProvider : Function1<NoArgBindingKodein<*>, ExamStatusCommand> {
    override fun invoke(scope: NoArgBindingKodein<*>): ExamStatusCommand {
        val examRepository = scope.dkodein.Instance(
            TT(ExamRepository::class.java),
            null
        )
        val examInfoParser = scope.dkodein.Instance(
            TT(ExamInfoParser::class.java),
            null
        )
        val parsingManagerContract = scope.dkodein.Instance(
            TT(ParsingManagerContract::class.java),
            null
        )
        val logger = scope.dkodein.Instance(
            TT(Logger::class.java),
            null
        )
        val tableRegistry = scope.dkodein.Instance(
            TT(TableRegistry::class.java),
            null
        )
        // The repository and parser come first in the argument list, ahead of the three common
        // command dependencies. This order has to stay in step with the constructor's parameters.
        return h.d.b.e0.a.exam.ExamStatusCommand(
            examRepository,
            examInfoParser,
            parsingManagerContract,
            logger,
            tableRegistry
        )
    }
}
