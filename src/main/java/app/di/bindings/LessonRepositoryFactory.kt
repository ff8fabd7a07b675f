/*
 * Assembles a GetHolDetailCommand from a lab repository, LabSyncHandler, parsing manager, logger
 * and table registry. Each is resolved by type with no tag from the Kodein context on every
 * invoke.
 */
package app.di.bindings

import h.d.b.e0.a.lab.GetHolDetailCommand
import app.labs.LabRepository
import app.logging.Logger
import app.parsing.ParsingManagerContract
import app.storage.tables.TableRegistry
import app.sync.lab.LabSyncHandler
import org.kodein.di.TT
import org.kodein.di.bindings.NoArgBindingKodein

object LessonRepositoryFactory : (NoArgBindingKodein<out Any>) -> GetHolDetailCommand {
    /**
     * LabRepository here is app.labs.LabRepository, a different type from the
     * app.lab.store.LabRepository that ProgressRepositoryFactory passes to LabSyncHandler.
     */
    override fun invoke(providers: NoArgBindingKodein<out Any>): GetHolDetailCommand = GetHolDetailCommand(
        labService = providers.dkodein.Instance(TT(LabRepository::class.java), null),
        labHandler = providers.dkodein.Instance(TT(LabSyncHandler::class.java), null),
        parsingManagerProvider = providers.dkodein.Instance(TT(ParsingManagerContract::class.java), null),
        logger = providers.dkodein.Instance(TT(Logger::class.java), null),
        daoCache = providers.dkodein.Instance(TT(TableRegistry::class.java), null)
    )
}
