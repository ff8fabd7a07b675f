/*
 * Creates a DeckNoteCardMasterySync from the ObjectMapper and NoteCardTable, resolved by type with
 * no tag from the binding context passed to invoke.
 */
package app.di.bindings

import app.data.notecard.NoteCardTable
import com.fasterxml.jackson.databind.ObjectMapper
import content.sync.DeckNoteCardMasterySync
import org.kodein.di.TT
import org.kodein.di.bindings.NoArgBindingKodein

object ClientCacheFactory : (NoArgBindingKodein<out Any>) -> DeckNoteCardMasterySync {
    /**
     * Each call returns a new instance.
     */
    override fun invoke(providers: NoArgBindingKodein<out Any>): DeckNoteCardMasterySync =
        DeckNoteCardMasterySync(
            objectMapper = providers.dkodein.Instance(TT(ObjectMapper::class.java), null),
            dao = providers.dkodein.Instance(TT(NoteCardTable::class.java), null)
        )
}
