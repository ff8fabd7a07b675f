package app.di.bindings

import app.lab.store.LabStore
import app.logging.Logger
import app.sync.lab.LabSyncHandler
import q.c.a.f_2
import q.c.a.k0.i_2

object ProgressRepositoryFactory : (i_2<out Any>) -> LabSyncHandler {
    /**
     * Each call builds a new LabSyncHandler from LabStore and Logger, fetched in that order.
     */
    override fun invoke(providers: i_2<out Any>): LabSyncHandler = LabSyncHandler(
        labStore = providers.c().a(f_2(LabStore::class.java), null),
        logger = providers.c().a(f_2(Logger::class.java), null)
    )
}
