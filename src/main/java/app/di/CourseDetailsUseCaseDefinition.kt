package app.di

import api.notification.NotificationService
import app.storage.tables.TableRegistry
import app.command.notification.GetNotificationPreferencesCommand
import app.logging.Logger
import app.parsing.ParsingManagerContract
import sync.notification.preference.NotificationPreferenceSyncHandler
import q.c.a.f_2
import q.c.a.k0.i_2

/**
 * Passes ParsingManagerContract rather than one ParsingManager. HttpClientProviderImpl's build
 * returns a new ParsingManager per call, so the command is not tied to a single instance.
 */
object CourseDetailsUseCaseDefinition :
    (i_2<*>) -> GetNotificationPreferencesCommand {
    override fun invoke(p0: i_2<*>): GetNotificationPreferencesCommand {
        return GetNotificationPreferencesCommand(
            parsingManagerContract = p0.c().a(f_2(ParsingManagerContract::class.java), null),
            logger = p0.c().a(f_2(Logger::class.java), null),
            tables = p0.c().a(f_2(TableRegistry::class.java), null),
            notificationService = p0.c().a(f_2(NotificationService::class.java), null),
            notificationPreferenceSyncHandler = p0.c()
                .a(f_2(NotificationPreferenceSyncHandler::class.java), null)
        )
    }
}
