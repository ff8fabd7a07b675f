package app.di.bindings

import app.activity.ActivityTracker
import app.activity.command.GetCourseActivityCommand
import app.logging.Logger
import app.parsing.ParsingManagerContract
import app.storage.tables.TableRegistry
import app.sync.syllabus.SyllabusProgressSyncHandler
import q.c.a.f_2
import q.c.a.k0.i_2

/**
 * Builds a new GetCourseActivityCommand per call. It requests SyllabusProgressSyncHandler, the
 * type SyllabusProgressSyncHandlerProvider produces, alongside ActivityTracker.
 */
object GetCourseActivityCommandProvider : Function1<i_2<*>, GetCourseActivityCommand> {
    override fun invoke(scope: i_2<*>): GetCourseActivityCommand {
        val parsingManagerContract = scope.c().a(
            f_2(ParsingManagerContract::class.java),
            null
        )
        val logger = scope.c().a(
            f_2(Logger::class.java),
            null
        )
        val tableRegistry = scope.c().a(
            f_2(TableRegistry::class.java),
            null
        )
        val activityTracker = scope.c().a(
            f_2(ActivityTracker::class.java),
            null
        )
        val syllabusProgressSyncHandler: SyllabusProgressSyncHandler = scope.c().a(
            f_2(SyllabusProgressSyncHandler::class.java),
            null
        )
        // Positional arguments; ActivityTracker precedes the syllabus handler, after the parsing
        // manager, logger and table registry.
        return app.activity.command.GetCourseActivityCommand(
            parsingManagerContract,
            logger,
            tableRegistry,
            activityTracker,
            syllabusProgressSyncHandler
        )
    }
}
