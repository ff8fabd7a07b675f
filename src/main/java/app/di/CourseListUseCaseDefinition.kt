package app.di

import api.notification.NotificationService
import app.storage.tables.TableRegistry
import app.notifications.db.NotificationTable
import h.d.a.v0.c.notification.BulkUpdateNotificationsCommand
import app.logging.Logger
import app.parsing.ParsingManagerContract
import q.c.a.f_2
import q.c.a.k0.i_2

/**
 * Besides the TableRegistry, this command receives NotificationTable as its own argument.
 * GetNotificationPreferencesCommand gets a sync handler in that place instead.
 */
object CourseListUseCaseDefinition :
    (i_2<*>) -> BulkUpdateNotificationsCommand {
    override fun invoke(p0: i_2<*>): BulkUpdateNotificationsCommand {
        return BulkUpdateNotificationsCommand(
            parsingManagerContract = p0.c().a(f_2(ParsingManagerContract::class.java), null),
            logger = p0.c().a(f_2(Logger::class.java), null),
            tables = p0.c().a(f_2(TableRegistry::class.java), null),
            notificationService = p0.c().a(f_2(NotificationService::class.java), null),
            notificationTable = p0.c().a(f_2(NotificationTable::class.java), null)
        )
    }
}
