/*
 * Supplies a UserNoteCardDeckSync built from the container's ObjectMapper and NoteCardDeckTable.
 * These are the same two dependencies, in the same order, that CourseNoteCardDeckSyncProvider
 * passes to the course deck sync.
 */
package app.di.bindings

import app.data.notecard.NoteCardDeckTable
import com.fasterxml.jackson.databind.ObjectMapper
import content.sync.UserNoteCardDeckSync
import org.kodein.di.TT
import org.kodein.di.bindings.NoArgBindingKodein

object UserNoteCardDeckSyncProvider : Function1<NoArgBindingKodein<*>, UserNoteCardDeckSync> {
    override fun invoke(scope: NoArgBindingKodein<*>): UserNoteCardDeckSync {
        val mapper = scope.dkodein.Instance(
            TT(ObjectMapper::class.java),
            null
        )
        val noteCardDeckTable = scope.dkodein.Instance(
            TT(NoteCardDeckTable::class.java),
            null
        )
        return content.sync.UserNoteCardDeckSync(mapper, noteCardDeckTable)
    }
}
