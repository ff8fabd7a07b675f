package app.di

import api.notification.NotificationService
import app.parsing.ParsingManagerContract
import sync.notification.NotificationSyncHandler
import h.d.a.v0.c.notification.GetSingleNotificationCommand
import app.logging.Logger
import app.storage.tables.TableRegistry
import q.c.a.f_2
import q.c.a.k0.i_2

internal object LBundleFactory : Function1<i_2<out Any>, GetSingleNotificationCommand> {
   public override operator fun invoke(receiver: i_2<out Any>): GetSingleNotificationCommand {
      // The command takes parsing, logging, tables, the notification API and the notification sync
      // handler, as five positional arguments in this order.
      return GetSingleNotificationCommand(
         receiver.c().a(f_2(ParsingManagerContract::class.java), null),
         receiver.c().a(f_2(Logger::class.java), null),
         receiver.c().a(f_2(TableRegistry::class.java), null),
         receiver.c().a(f_2(NotificationService::class.java), null),
         receiver.c().a(f_2(NotificationSyncHandler::class.java), null)
      )
   }
}
