/*
 * Creates a GetNotificationPreferencesCommand whose dependencies all come from the Kodein scope: a
 * parsing-manager factory, a logger, the table registry, the notification service and the
 * preference sync handler.
 */
package app.di

import api.notification.NotificationService
import app.storage.tables.TableRegistry
import app.command.notification.GetNotificationPreferencesCommand
import app.logging.Logger
import app.parsing.ParsingManagerContract
import sync.notification.preference.NotificationPreferenceSyncHandler
import org.kodein.di.TT
import org.kodein.di.bindings.NoArgBindingKodein

object CourseDetailsUseCaseDefinition :
    (NoArgBindingKodein<*>) -> GetNotificationPreferencesCommand {
    override fun invoke(p0: NoArgBindingKodein<*>): GetNotificationPreferencesCommand {
        // A new command is built per invoke; all five lookups use a type token with a null tag, so
        // each type needs an untagged binding before this runs.
        return GetNotificationPreferencesCommand(
            parsingProvider = p0.dkodein.Instance(TT(ParsingManagerContract::class.java), null),
            logger = p0.dkodein.Instance(TT(Logger::class.java), null),
            daoCache = p0.dkodein.Instance(TT(TableRegistry::class.java), null),
            service = p0.dkodein.Instance(TT(NotificationService::class.java), null),
            handler = p0.dkodein
                .Instance(TT(NotificationPreferenceSyncHandler::class.java), null)
        )
    }
}
