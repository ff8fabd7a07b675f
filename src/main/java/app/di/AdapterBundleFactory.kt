package app.di

import api.notification.NotificationService
import app.parsing.ParsingManagerContract
import app.command.notification.BulkUpdateNotificationPreferencesCommand
import app.logging.Logger
import app.notification.repo.NotificationPreferenceRepository
import app.storage.tables.TableRegistry
import q.c.a.f_2
import q.c.a.k0.i_2

internal object AdapterBundleFactory : Function1<i_2<out Any>, BulkUpdateNotificationPreferencesCommand> {
   public override operator fun invoke(receiver: i_2<out Any>): BulkUpdateNotificationPreferencesCommand {
      // Unlike the other notification commands, the fifth argument here is the preference
      // repository rather than the notification sync handler, matching this constructor.
      return BulkUpdateNotificationPreferencesCommand(
         receiver.c().a(f_2(ParsingManagerContract::class.java), null),
         receiver.c().a(f_2(Logger::class.java), null),
         receiver.c().a(f_2(TableRegistry::class.java), null),
         receiver.c().a(f_2(NotificationService::class.java), null),
         receiver.c().a(f_2(NotificationPreferenceRepository::class.java), null)
      )
   }
}
