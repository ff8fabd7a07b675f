/*
 * Builds a GetSingleNotificationCommand by resolving the parser, logger, table registry,
 * notification service and notification sync handler from the container, the same set used by the
 * list and update notification commands.
 */
package app.di

import api.notification.NotificationService
import app.parsing.ParsingManagerContract
import sync.notification.NotificationSyncHandler
import h.d.a.v0.c.notification.GetSingleNotificationCommand
import app.logging.Logger
import app.storage.tables.TableRegistry
import org.kodein.di.TT
import org.kodein.di.bindings.NoArgBindingKodein

internal object LBundleFactory : Function1<NoArgBindingKodein<out Any>, GetSingleNotificationCommand> {
   public override operator fun invoke(receiver: NoArgBindingKodein<out Any>): GetSingleNotificationCommand {
      // The argument order must follow the constructor. Kodein throws if any of these types lacks
      // an untagged binding.
      return GetSingleNotificationCommand(
         receiver.dkodein.Instance(TT(ParsingManagerContract::class.java), null),
         receiver.dkodein.Instance(TT(Logger::class.java), null),
         receiver.dkodein.Instance(TT(TableRegistry::class.java), null),
         receiver.dkodein.Instance(TT(NotificationService::class.java), null),
         receiver.dkodein.Instance(TT(NotificationSyncHandler::class.java), null)
      )
   }
}
