package app.di.bindings

import app.sync.badge.BadgeCancelStatusSyncHandler
import q.c.a.k0.i_2

object ResultStoreFactory : (i_2<out Any>) -> BadgeCancelStatusSyncHandler {
    /**
     * No dependencies; providers is ignored and each call constructs a new handler.
     */
    override fun invoke(providers: i_2<out Any>): BadgeCancelStatusSyncHandler =
        BadgeCancelStatusSyncHandler()
}
