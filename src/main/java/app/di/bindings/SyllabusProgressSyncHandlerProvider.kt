/*
 * Builds a handler of the type that GetCourseActivityCommandProvider resolves. It uses a
 * ContentTable, a SyllabusItemProgressTable and a Logger, each taken from its untagged container
 * binding in that order.
 */
package app.di.bindings

import app.data.notecard.ContentTable
import app.data.notecard.SyllabusItemProgressTable
import app.logging.Logger
import app.sync.syllabus.SyllabusProgressSyncHandler
import org.kodein.di.TT
import org.kodein.di.bindings.NoArgBindingKodein

object SyllabusProgressSyncHandlerProvider : Function1<NoArgBindingKodein<*>, SyllabusProgressSyncHandler> {
    override fun invoke(scope: NoArgBindingKodein<*>): SyllabusProgressSyncHandler {
        val contentTable = scope.dkodein.Instance(
            TT(ContentTable::class.java),
            null
        )
        val syllabusItemProgressTable = scope.dkodein.Instance(
            TT(SyllabusItemProgressTable::class.java),
            null
        )
        val logger = scope.dkodein.Instance(
            TT(Logger::class.java),
            null
        )
        // Unlike in the command providers, the logger comes last here, after both tables, to match
        // this constructor's parameter order.
        return app.sync.syllabus.SyllabusProgressSyncHandler(contentTable, syllabusItemProgressTable, logger)
    }
}
