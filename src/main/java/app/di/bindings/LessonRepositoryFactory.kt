package app.di.bindings

import h.d.b.e0.a.lab.GetHolDetailCommand
import app.labs.LabRepository
import app.logging.Logger
import app.parsing.ParsingManagerContract
import app.storage.tables.TableRegistry
import app.sync.lab.LabSyncHandler
import q.c.a.f_2
import q.c.a.k0.i_2

object LessonRepositoryFactory : (i_2<out Any>) -> GetHolDetailCommand {
    /**
     * GetHolDetailCommand takes a LabSyncHandler, whose constructor itself needs LabStore and
     * Logger; all five arguments here are fetched in written order.
     */
    override fun invoke(providers: i_2<out Any>): GetHolDetailCommand = GetHolDetailCommand(
        labRepository = providers.c().a(f_2(LabRepository::class.java), null),
        labSyncHandler = providers.c().a(f_2(LabSyncHandler::class.java), null),
        parsingManagerContract = providers.c().a(f_2(ParsingManagerContract::class.java), null),
        logger = providers.c().a(f_2(Logger::class.java), null),
        tableRegistry = providers.c().a(f_2(TableRegistry::class.java), null)
    )
}
