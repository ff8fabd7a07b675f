/*
 * Builds a BulkUpdateNotificationsCommand from the same four dependencies the notification
 * preference command receives, plus the NotificationTable passed directly where that command takes
 * a sync handler.
 */
package app.di

import api.notification.NotificationService
import app.storage.tables.TableRegistry
import app.notifications.db.NotificationTable
import h.d.a.v0.c.notification.BulkUpdateNotificationsCommand
import app.logging.Logger
import app.parsing.ParsingManagerContract
import org.kodein.di.TT
import org.kodein.di.bindings.NoArgBindingKodein

object CourseListUseCaseDefinition :
    (NoArgBindingKodein<*>) -> BulkUpdateNotificationsCommand {
    override fun invoke(p0: NoArgBindingKodein<*>): BulkUpdateNotificationsCommand {
        // A new command is built on each invoke, with every dependency looked up by its class and
        // no tag.
        return BulkUpdateNotificationsCommand(
            parsingProvider = p0.dkodein.Instance(TT(ParsingManagerContract::class.java), null),
            logger = p0.dkodein.Instance(TT(Logger::class.java), null),
            daoCache = p0.dkodein.Instance(TT(TableRegistry::class.java), null),
            service = p0.dkodein.Instance(TT(NotificationService::class.java), null),
            notificationDao = p0.dkodein.Instance(TT(NotificationTable::class.java), null)
        )
    }
}
