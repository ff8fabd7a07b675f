/*
 * Creates a NotificationPreferenceSyncHandler that receives the preference repository and the
 * logger, both resolved untagged from the container.
 */
package app.di

import sync.notification.preference.NotificationPreferenceSyncHandler
import app.logging.Logger
import app.notification.repo.NotificationPreferenceRepository
import org.kodein.di.TT
import org.kodein.di.bindings.NoArgBindingKodein

internal object DdFactory : Function1<NoArgBindingKodein<out Any>, NotificationPreferenceSyncHandler> {
   public override operator fun invoke(receiver: NoArgBindingKodein<out Any>): NotificationPreferenceSyncHandler {
      // The repository comes first, then the logger. Unlike the command factories, this handler
      // needs no parser or table registry.
      return NotificationPreferenceSyncHandler(
         receiver.dkodein.Instance(TT(NotificationPreferenceRepository::class.java), null),
         receiver.dkodein.Instance(TT(Logger::class.java), null)
      )
   }
}
