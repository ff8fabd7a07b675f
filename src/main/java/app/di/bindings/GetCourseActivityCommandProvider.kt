/*
 * Builds a GetCourseActivityCommand by combining the common command dependencies (parsing manager
 * contract, logger, table registry) with an ActivityTracker and a SyllabusProgressSyncHandler.
 * Each is resolved by class with no tag from scope.dkodein before the constructor runs.
 */
package app.di.bindings

import app.activity.ActivityTracker
import app.activity.command.GetCourseActivityCommand
import app.logging.Logger
import app.parsing.ParsingManagerContract
import app.storage.tables.TableRegistry
import app.sync.syllabus.SyllabusProgressSyncHandler
import org.kodein.di.TT
import org.kodein.di.bindings.NoArgBindingKodein

object GetCourseActivityCommandProvider : Function1<NoArgBindingKodein<*>, GetCourseActivityCommand> {
    override fun invoke(scope: NoArgBindingKodein<*>): GetCourseActivityCommand {
        val parsingManagerContract = scope.dkodein.Instance(
            TT(ParsingManagerContract::class.java),
            null
        )
        val logger = scope.dkodein.Instance(
            TT(Logger::class.java),
            null
        )
        val tableRegistry = scope.dkodein.Instance(
            TT(TableRegistry::class.java),
            null
        )
        val activityTracker = scope.dkodein.Instance(
            TT(ActivityTracker::class.java),
            null
        )
        // The explicit type only restates what TT already fixes. The handler is whatever the
        // container binds for that class, such as one built by
        // SyllabusProgressSyncHandlerProvider.
        val syllabusProgressSyncHandler: SyllabusProgressSyncHandler = scope.dkodein.Instance(
            TT(SyllabusProgressSyncHandler::class.java),
            null
        )
        return app.activity.command.GetCourseActivityCommand(
            parsingManagerContract,
            logger,
            tableRegistry,
            activityTracker,
            syllabusProgressSyncHandler
        )
    }
}
