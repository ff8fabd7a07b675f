package app.di

import app.sync.handler.QueuedCommandHandler
import app.logging.Logger
import app.storage.tables.QueuedCommandTable
import app.storage.tables.TableRegistry
import com.fasterxml.jackson.databind.ObjectMapper
import q.c.a.f_2
import q.c.a.k0.i_2

internal object VdAdapterFactory : Function1<i_2<out Any>, QueuedCommandHandler> {
   public override operator fun invoke(receiver: i_2<out Any>): QueuedCommandHandler {
      // Receives both the specific QueuedCommandTable and the whole TableRegistry, plus an
      // ObjectMapper and a logger.
      return QueuedCommandHandler(
         receiver.c().a(f_2(QueuedCommandTable::class.java), null),
         receiver.c().a(f_2(TableRegistry::class.java), null),
         receiver.c().a(f_2(ObjectMapper::class.java), null),
         receiver.c().a(f_2(Logger::class.java), null)
      )
   }
}
