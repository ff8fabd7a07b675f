package app.di.bindings

import app.data.notecard.NoteCardDeckTable
import com.fasterxml.jackson.databind.ObjectMapper
import content.sync.UserNoteCardDeckSync
import q.c.a.f_2
import q.c.a.k0.i_2

/**
 * Builds a new UserNoteCardDeckSync per call with the same inputs as
 * CourseNoteCardDeckSyncProvider: ObjectMapper first, then NoteCardDeckTable.
 */
object UserNoteCardDeckSyncProvider : Function1<i_2<*>, UserNoteCardDeckSync> {
    override fun invoke(scope: i_2<*>): UserNoteCardDeckSync {
        val mapper = scope.c().a(
            f_2(ObjectMapper::class.java),
            null
        )
        val noteCardDeckTable = scope.c().a(
            f_2(NoteCardDeckTable::class.java),
            null
        )
        return content.sync.UserNoteCardDeckSync(mapper, noteCardDeckTable)
    }
}
