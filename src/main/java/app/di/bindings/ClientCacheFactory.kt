package app.di.bindings

import app.data.notecard.NoteCardTable
import com.fasterxml.jackson.databind.ObjectMapper
import content.sync.DeckNoteCardMasterySync
import q.c.a.f_2
import q.c.a.k0.i_2

object ClientCacheFactory : (i_2<out Any>) -> DeckNoteCardMasterySync {
    /**
     * A new DeckNoteCardMasterySync per call, taking the ObjectMapper and then the NoteCardTable
     * from providers.
     */
    override fun invoke(providers: i_2<out Any>): DeckNoteCardMasterySync =
        DeckNoteCardMasterySync(
            objectMapper = providers.c().a(f_2(ObjectMapper::class.java), null),
            noteCardTable = providers.c().a(f_2(NoteCardTable::class.java), null)
        )
}
