package app.di

import api.notification.NotificationService
import app.parsing.ParsingManagerContract
import sync.notification.NotificationSyncHandler
import h.d.a.v0.c.notification.UpdateNotificationCommand
import app.logging.Logger
import app.storage.tables.TableRegistry
import q.c.a.f_2
import q.c.a.k0.i_2

internal object DAlphaBundleFactory : Function1<i_2<out Any>, UpdateNotificationCommand> {
   public override operator fun invoke(receiver: i_2<out Any>): UpdateNotificationCommand {
      // Uses the same five notification dependencies as the list and single-notification fetch
      // commands, in the same positional order.
      return UpdateNotificationCommand(
         receiver.c().a(f_2(ParsingManagerContract::class.java), null),
         receiver.c().a(f_2(Logger::class.java), null),
         receiver.c().a(f_2(TableRegistry::class.java), null),
         receiver.c().a(f_2(NotificationService::class.java), null),
         receiver.c().a(f_2(NotificationSyncHandler::class.java), null)
      )
   }
}
