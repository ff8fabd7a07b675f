/*
 * Creates a LabSyncHandler from the app.lab.store LabRepository and the Logger, both resolved by
 * type from the binding context, as a new object on each call.
 */
package app.di.bindings

import app.lab.store.LabRepository
import app.logging.Logger
import app.sync.lab.LabSyncHandler
import org.kodein.di.TT
import org.kodein.di.bindings.NoArgBindingKodein

object ProgressRepositoryFactory : (NoArgBindingKodein<out Any>) -> LabSyncHandler {
    override fun invoke(providers: NoArgBindingKodein<out Any>): LabSyncHandler = LabSyncHandler(
        labsManager = providers.dkodein.Instance(TT(LabRepository::class.java), null),
        logger = providers.dkodein.Instance(TT(Logger::class.java), null)
    )
}
