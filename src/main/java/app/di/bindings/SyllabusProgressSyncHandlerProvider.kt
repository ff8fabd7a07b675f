package app.di.bindings

import app.data.notecard.ContentTable
import app.data.notecard.SyllabusItemProgressTable
import app.logging.Logger
import app.sync.syllabus.SyllabusProgressSyncHandler
import q.c.a.f_2
import q.c.a.k0.i_2

/**
 * Builds a new SyllabusProgressSyncHandler per call. GetCourseActivityCommandProvider also looks
 * up this type.
 */
object SyllabusProgressSyncHandlerProvider : Function1<i_2<*>, SyllabusProgressSyncHandler> {
    override fun invoke(scope: i_2<*>): SyllabusProgressSyncHandler {
        val contentTable = scope.c().a(
            f_2(ContentTable::class.java),
            null
        )
        val syllabusItemProgressTable = scope.c().a(
            f_2(SyllabusItemProgressTable::class.java),
            null
        )
        val logger = scope.c().a(
            f_2(Logger::class.java),
            null
        )
        // Order matters: content table, then progress table, then logger.
        return app.sync.syllabus.SyllabusProgressSyncHandler(contentTable, syllabusItemProgressTable, logger)
    }
}
