/*
 * Builds a QueuedCommandHandler from the queued-command table, the table registry, the
 * ObjectMapper and the logger, all resolved untagged from the container.
 */
package app.di

import app.sync.handler.QueuedCommandHandler
import app.logging.Logger
import app.storage.tables.QueuedCommandTable
import app.storage.tables.TableRegistry
import com.fasterxml.jackson.databind.ObjectMapper
import org.kodein.di.TT
import org.kodein.di.bindings.NoArgBindingKodein

internal object VdAdapterFactory : Function1<NoArgBindingKodein<out Any>, QueuedCommandHandler> {
   public override operator fun invoke(receiver: NoArgBindingKodein<out Any>): QueuedCommandHandler {
      // The parameter order differs from the command factories: the dedicated QueuedCommandTable
      // comes before the registry, and the mapper comes before the logger.
      return QueuedCommandHandler(
         receiver.dkodein.Instance(TT(QueuedCommandTable::class.java), null),
         receiver.dkodein.Instance(TT(TableRegistry::class.java), null),
         receiver.dkodein.Instance(TT(ObjectMapper::class.java), null),
         receiver.dkodein.Instance(TT(Logger::class.java), null)
      )
   }
}
