/*
 * Builds an ExamQuestionCommand by resolving an ExamRepository and an ExamQuestionParser from the
 * container. It also resolves the parsing manager contract, logger and table registry that the
 * other command providers here take as well.
 */
package app.di.bindings

import app.content.exam.ExamRepository
import h.d.b.e0.a.exam.ExamQuestionCommand
import app.exam.sync.parsers.ExamQuestionParser
import app.logging.Logger
import app.parsing.ParsingManagerContract
import app.storage.tables.TableRegistry
import org.kodein.di.TT
import org.kodein.di.bindings.NoArgBindingKodein

object ExamQuestionCommandProvider : Function1<NoArgBindingKodein<*>, ExamQuestionCommand> {
    override fun invoke(scope: NoArgBindingKodein<*>): ExamQuestionCommand {
        val examRepository = scope.dkodein.Instance(
            TT(ExamRepository::class.java),
            null
        )
        // The parser is the only dependency specific to this command. The status and grading
        // providers resolve the same set but use ExamInfoParser and ExamResultsParser in this
        // place.
        val examQuestionParser = scope.dkodein.Instance(
            TT(ExamQuestionParser::class.java),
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
        return h.d.b.e0.a.exam.ExamQuestionCommand(
            examRepository,
            examQuestionParser,
            parsingManagerContract,
            logger,
            tableRegistry
        )
    }
}
