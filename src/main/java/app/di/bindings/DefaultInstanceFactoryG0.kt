package app.di.bindings

import app.sync.badge.BadgeSyncHandler
import q.c.a.k0.i_2

object DefaultInstanceFactoryG0 : Function1<i_2<Any>, BadgeSyncHandler> {
  override fun invoke(scope: i_2<Any>): BadgeSyncHandler {
    // The scope is unused, and each invoke builds a new handler.
    val service = BadgeSyncHandler()
    return service
  }
}
