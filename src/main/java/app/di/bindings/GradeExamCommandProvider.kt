/*
 * Creates a GradeExamCommand from the exam repository, an ExamResultsParser, the parsing manager
 * contract, the logger and the table registry. Each is fetched from the container by its class
 * with a null tag.
 */
package app.di.bindings

import app.content.exam.ExamRepository
import h.d.b.e0.a.exam.GradeExamCommand
import app.exam.sync.parsers.ExamResultsParser
import app.logging.Logger
import app.parsing.ParsingManagerContract
import app.storage.tables.TableRegistry
import org.kodein.di.TT
import org.kodein.di.bindings.NoArgBindingKodein

object GradeExamCommandProvider : Function1<NoArgBindingKodein<*>, GradeExamCommand> {
    override fun invoke(scope: NoArgBindingKodein<*>): GradeExamCommand {
        val examRepository = scope.dkodein.Instance(
            TT(ExamRepository::class.java),
            null
        )
        // ExamResultsParser sets this command apart from the question and status commands, which
        // take their own parsers at this point in the argument list.
        val examResultsParser = scope.dkodein.Instance(
            TT(ExamResultsParser::class.java),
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
        return h.d.b.e0.a.exam.GradeExamCommand(
            examRepository,
            examResultsParser,
            parsingManagerContract,
            logger,
            tableRegistry
        )
    }
}
