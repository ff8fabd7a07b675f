/*
 * Creates a BadgeSyncHandler with its no-argument constructor and ignores the Kodein scope it
 * receives, so it needs no other bindings.
 */
package app.di.bindings

import app.sync.badge.BadgeSyncHandler
import org.kodein.di.bindings.NoArgBindingKodein

object DefaultInstanceFactoryG0 : Function1<NoArgBindingKodein<Any>, BadgeSyncHandler> {
  override fun invoke(scope: NoArgBindingKodein<Any>): BadgeSyncHandler {
    val service = BadgeSyncHandler()
    return service
  }
}
