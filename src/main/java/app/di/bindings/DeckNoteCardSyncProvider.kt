package app.di.bindings

import app.data.notecard.NoteCardTable
import com.fasterxml.jackson.databind.ObjectMapper
import content.sync.DeckNoteCardSync
import q.c.a.f_2
import q.c.a.k0.i_2

/**
 * Builds a new DeckNoteCardSync per call; it uses NoteCardTable, not the NoteCardDeckTable that
 * the deck syncs take.
 */
object DeckNoteCardSyncProvider : Function1<i_2<*>, DeckNoteCardSync> {
    override fun invoke(scope: i_2<*>): DeckNoteCardSync {
        val mapper = scope.c().a(
            f_2(ObjectMapper::class.java),
            null
        )
        val noteCardTable = scope.c().a(
            f_2(NoteCardTable::class.java),
            null
        )
        return content.sync.DeckNoteCardSync(mapper, noteCardTable)
    }
}
