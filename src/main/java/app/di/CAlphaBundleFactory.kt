/*
 * Builds a GetUserNotificationsCommand from five dependencies resolved from the container: the
 * parser, logger and table registry that the other command factories also take, plus a
 * notification service and a notification sync handler.
 */
package app.di

import api.notification.NotificationService
import app.parsing.ParsingManagerContract
import sync.notification.NotificationSyncHandler
import h.d.a.v0.c.notification.GetUserNotificationsCommand
import app.logging.Logger
import app.storage.tables.TableRegistry
import org.kodein.di.TT
import org.kodein.di.bindings.NoArgBindingKodein

internal object CAlphaBundleFactory : Function1<NoArgBindingKodein<out Any>, GetUserNotificationsCommand> {
   public override operator fun invoke(receiver: NoArgBindingKodein<out Any>): GetUserNotificationsCommand {
      // The argument order matches the constructor's parameters. Each lookup is untagged, so it
      // resolves the untagged binding for its type.
      return GetUserNotificationsCommand(
         receiver.dkodein.Instance(TT(ParsingManagerContract::class.java), null),
         receiver.dkodein.Instance(TT(Logger::class.java), null),
         receiver.dkodein.Instance(TT(TableRegistry::class.java), null),
         receiver.dkodein.Instance(TT(NotificationService::class.java), null),
         receiver.dkodein.Instance(TT(NotificationSyncHandler::class.java), null)
      )
   }
}
