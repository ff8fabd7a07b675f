/*
 * Creates a DeckNoteCardSync from the container's ObjectMapper and NoteCardTable. It follows the
 * course deck provider but takes the card table, not the deck table.
 */
package app.di.bindings

import app.data.notecard.NoteCardTable
import com.fasterxml.jackson.databind.ObjectMapper
import content.sync.DeckNoteCardSync
import org.kodein.di.TT
import org.kodein.di.bindings.NoArgBindingKodein

object DeckNoteCardSyncProvider : Function1<NoArgBindingKodein<*>, DeckNoteCardSync> {
    override fun invoke(scope: NoArgBindingKodein<*>): DeckNoteCardSync {
        val mapper = scope.dkodein.Instance(
            TT(ObjectMapper::class.java),
            null
        )
        val noteCardTable = scope.dkodein.Instance(
            TT(NoteCardTable::class.java),
            null
        )
        // The mapper comes first and the table second, matching the constructor.
        return content.sync.DeckNoteCardSync(mapper, noteCardTable)
    }
}
