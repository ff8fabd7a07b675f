/*
 * Supplies a CourseNoteCardDeckSync built from the container's ObjectMapper and NoteCardDeckTable.
 * Each is fetched by its class with a null tag, so only the untagged binding of that type is
 * matched.
 */
package app.di.bindings

import app.data.notecard.NoteCardDeckTable
import com.fasterxml.jackson.databind.ObjectMapper
import content.sync.CourseNoteCardDeckSync
import org.kodein.di.TT
import org.kodein.di.bindings.NoArgBindingKodein

object CourseNoteCardDeckSyncProvider : Function1<NoArgBindingKodein<*>, CourseNoteCardDeckSync> {
    override fun invoke(scope: NoArgBindingKodein<*>): CourseNoteCardDeckSync {
        val mapper = scope.dkodein.Instance(
            TT(ObjectMapper::class.java),
            null
        )
        val noteCardDeckTable = scope.dkodein.Instance(
            TT(NoteCardDeckTable::class.java),
            null
        )
        return content.sync.CourseNoteCardDeckSync(mapper, noteCardDeckTable)
    }
}
