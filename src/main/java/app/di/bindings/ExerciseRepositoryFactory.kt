/*
 * Assembles a CancelExamCommand from five dependencies resolved by type, with no tag, from the
 * Kodein context: the exam repository, badge cancel-status handler, parsing manager, logger and
 * table registry.
 */
package app.di.bindings

import h.d.b.e0.a.exam.CancelExamCommand
import app.content.exam.ExamRepository
import app.logging.Logger
import app.parsing.ParsingManagerContract
import app.storage.tables.TableRegistry
import app.sync.badge.BadgeCancelStatusSyncHandler
import org.kodein.di.TT
import org.kodein.di.bindings.NoArgBindingKodein

object ExerciseRepositoryFactory : (NoArgBindingKodein<out Any>) -> CancelExamCommand {
    /**
     * Every call constructs a new command, and the badge handler it receives is whatever the
     * binding for BadgeCancelStatusSyncHandler yields.
     */
    override fun invoke(providers: NoArgBindingKodein<out Any>): CancelExamCommand = CancelExamCommand(
        examService = providers.dkodein.Instance(TT(ExamRepository::class.java), null),
        badgeCancelStatusHandler = providers.dkodein.Instance(TT(BadgeCancelStatusSyncHandler::class.java), null),
        parsingProvider = providers.dkodein.Instance(TT(ParsingManagerContract::class.java), null),
        logger = providers.dkodein.Instance(TT(Logger::class.java), null),
        daoCache = providers.dkodein.Instance(TT(TableRegistry::class.java), null)
    )
}
