/*
 * Builds a BulkUpdateNotificationPreferencesCommand by pulling each of its five collaborators out
 * of the Kodein container whenever the binding is invoked.
 */
package app.di

import api.notification.NotificationService
import app.parsing.ParsingManagerContract
import app.command.notification.BulkUpdateNotificationPreferencesCommand
import app.logging.Logger
import app.notification.repo.NotificationPreferenceRepository
import app.storage.tables.TableRegistry
import org.kodein.di.TT
import org.kodein.di.bindings.NoArgBindingKodein

/**
 * The object holds no state, so one instance can serve every resolution of the binding it is
 * registered with.
 */
internal object AdapterBundleFactory : Function1<NoArgBindingKodein<out Any>, BulkUpdateNotificationPreferencesCommand> {
   public override operator fun invoke(receiver: NoArgBindingKodein<out Any>): BulkUpdateNotificationPreferencesCommand {
      // Arguments are positional, so their order must match the constructor: parser, logger, table
      // registry, notification service, then preference repository. Each lookup passes a null tag,
      // so it resolves the untagged binding for that type.
      return BulkUpdateNotificationPreferencesCommand(
         receiver.dkodein.Instance(TT(ParsingManagerContract::class.java), null),
         receiver.dkodein.Instance(TT(Logger::class.java), null),
         receiver.dkodein.Instance(TT(TableRegistry::class.java), null),
         receiver.dkodein.Instance(TT(NotificationService::class.java), null),
         receiver.dkodein.Instance(TT(NotificationPreferenceRepository::class.java), null)
      )
   }
}
