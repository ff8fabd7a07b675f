package app.di.bindings

import app.data.notecard.NoteCardDeckTable
import com.fasterxml.jackson.databind.ObjectMapper
import content.sync.CourseNoteCardDeckSync
import q.c.a.f_2
import q.c.a.k0.i_2

/**
 * Builds a new CourseNoteCardDeckSync per call; the ObjectMapper goes first and the
 * NoteCardDeckTable second.
 */
object CourseNoteCardDeckSyncProvider : Function1<i_2<*>, CourseNoteCardDeckSync> {
    override fun invoke(scope: i_2<*>): CourseNoteCardDeckSync {
        val mapper = scope.c().a(
            f_2(ObjectMapper::class.java),
            null
        )
        val noteCardDeckTable = scope.c().a(
            f_2(NoteCardDeckTable::class.java),
            null
        )
        return content.sync.CourseNoteCardDeckSync(mapper, noteCardDeckTable)
    }
}
