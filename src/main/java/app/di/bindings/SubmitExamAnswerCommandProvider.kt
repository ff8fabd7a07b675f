/*
 * Creates a SubmitExamAnswerCommand from four container bindings: the exam repository, the parsing
 * manager contract, the logger and the table registry. Unlike the other exam command providers it
 * resolves no parser, so the common dependencies follow the repository directly.
 */
package app.di.bindings

import app.content.exam.ExamRepository
import h.d.b.e0.a.exam.SubmitExamAnswerCommand
import app.logging.Logger
import app.parsing.ParsingManagerContract
import app.storage.tables.TableRegistry
import org.kodein.di.TT
import org.kodein.di.bindings.NoArgBindingKodein

object SubmitExamAnswerCommandProvider : Function1<NoArgBindingKodein<*>, SubmitExamAnswerCommand> {
    override fun invoke(scope: NoArgBindingKodein<*>): SubmitExamAnswerCommand {
        val examRepository = scope.dkodein.Instance(
            TT(ExamRepository::class.java),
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
        // The argument order is repository, contract, logger, registry, with no parser slot
        // between the repository and the contract.
        return h.d.b.e0.a.exam.SubmitExamAnswerCommand(
            examRepository,
            parsingManagerContract,
            logger,
            tableRegistry
        )
    }
}
