package app.di

import sync.notification.preference.NotificationPreferenceSyncHandler
import app.logging.Logger
import app.notification.repo.NotificationPreferenceRepository
import q.c.a.f_2
import q.c.a.k0.i_2

internal object DdFactory : Function1<i_2<out Any>, NotificationPreferenceSyncHandler> {
   public override operator fun invoke(receiver: i_2<out Any>): NotificationPreferenceSyncHandler {
      // Only the preference repository and a logger are needed; no API or table registry is
      // passed.
      return NotificationPreferenceSyncHandler(
         receiver.c().a(f_2(NotificationPreferenceRepository::class.java), null),
         receiver.c().a(f_2(Logger::class.java), null)
      )
   }
}
