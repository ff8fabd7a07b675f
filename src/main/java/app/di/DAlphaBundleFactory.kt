/*
 * Builds an UpdateNotificationCommand with the same five-dependency shape as the notification read
 * commands: parser, logger, table registry, notification service and notification sync handler,
 * all resolved from the container.
 */
package app.di

import api.notification.NotificationService
import app.parsing.ParsingManagerContract
import sync.notification.NotificationSyncHandler
import h.d.a.v0.c.notification.UpdateNotificationCommand
import app.logging.Logger
import app.storage.tables.TableRegistry
import org.kodein.di.TT
import org.kodein.di.bindings.NoArgBindingKodein

internal object DAlphaBundleFactory : Function1<NoArgBindingKodein<out Any>, UpdateNotificationCommand> {
   public override operator fun invoke(receiver: NoArgBindingKodein<out Any>): UpdateNotificationCommand {
      // Every lookup happens at invoke time, so bindings for all five types must be registered
      // before this command is first requested.
      return UpdateNotificationCommand(
         receiver.dkodein.Instance(TT(ParsingManagerContract::class.java), null),
         receiver.dkodein.Instance(TT(Logger::class.java), null),
         receiver.dkodein.Instance(TT(TableRegistry::class.java), null),
         receiver.dkodein.Instance(TT(NotificationService::class.java), null),
         receiver.dkodein.Instance(TT(NotificationSyncHandler::class.java), null)
      )
   }
}
