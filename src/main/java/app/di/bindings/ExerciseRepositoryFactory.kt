package app.di.bindings

import h.d.b.e0.a.exam.CancelExamCommand
import app.content.exam.ExamRepository
import app.logging.Logger
import app.parsing.ParsingManagerContract
import app.storage.tables.TableRegistry
import app.sync.badge.BadgeCancelStatusSyncHandler
import q.c.a.f_2
import q.c.a.k0.i_2

object ExerciseRepositoryFactory : (i_2<out Any>) -> CancelExamCommand {
    /**
     * CancelExamCommand takes a BadgeCancelStatusSyncHandler, whose constructor has no parameters;
     * all five arguments are fetched in written order.
     */
    override fun invoke(providers: i_2<out Any>): CancelExamCommand = CancelExamCommand(
        examRepository = providers.c().a(f_2(ExamRepository::class.java), null),
        badgeCancelStatusSyncHandler = providers.c().a(f_2(BadgeCancelStatusSyncHandler::class.java), null),
        parsingManagerContract = providers.c().a(f_2(ParsingManagerContract::class.java), null),
        logger = providers.c().a(f_2(Logger::class.java), null),
        tableRegistry = providers.c().a(f_2(TableRegistry::class.java), null)
    )
}
