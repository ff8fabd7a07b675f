/*
 * Binds BadgeCancelStatusSyncHandler to a factory that ignores its context and returns a new
 * handler built with no arguments.
 */
package app.di.bindings

import app.sync.badge.BadgeCancelStatusSyncHandler
import org.kodein.di.bindings.NoArgBindingKodein

object ResultStoreFactory : (NoArgBindingKodein<out Any>) -> BadgeCancelStatusSyncHandler {
    override fun invoke(providers: NoArgBindingKodein<out Any>): BadgeCancelStatusSyncHandler =
        BadgeCancelStatusSyncHandler()
}
