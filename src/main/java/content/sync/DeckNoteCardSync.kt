/*
 * Syncs one deck's note cards from LegacyNoteCardDto responses. It reads the base handler's
 * current entities to keep local mastery. Before each card is saved, it takes the stored card's
 * mastery, the deck id set by setNotecardDeckId and the next order number. resetOrder restarts the
 * numbering at 1.
 */
package content.sync

import app.data.notecard.NoteCardTable
import app.flashcards.DeckApi.LegacyNoteCardDto
import app.parsing.handler.ResponseModelHandler
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.ObjectMapper
import com.branera.branera.model.NoteCard

class DeckNoteCardSync(objectMapper: ObjectMapper, dao: NoteCardTable) : ResponseModelHandler<LegacyNoteCardDto, NoteCard, NoteCardTable, String>(objectMapper, dao, NoteCard::class.java, LegacyNoteCardDto::class.java) {
    private var notecardDeckId: String? = null
    private var order = 0

    override fun getKeyFor(entity: NoteCard): String? {
        // A card without an id falls back to its legacy id as key; a card with id null and
        // legacyId "42" is keyed "42".
        return entity.id ?: entity.legacyId
    }

    override fun loadEntities(): List<NoteCard> =
            dao.findByDeckId(notecardDeckId)

    fun setNotecardDeckId(notecardDeckId: String?) {
        this.notecardDeckId = notecardDeckId
    }

    fun resetOrder() {
        order = 0
    }

    override fun beforePersistingSingularActive(node: JsonNode?, model: NoteCard) {
        val currentEntitiy = getCurrentEntities()[getKeyFor(model)]
        // If no stored card matches, or the match has no mastery, the incoming mastery is kept.
        model.mastery = currentEntitiy?.mastery ?: model.mastery
        model.noteCardDeckId = notecardDeckId
        model.notecardOrder = ++order
    }
}
