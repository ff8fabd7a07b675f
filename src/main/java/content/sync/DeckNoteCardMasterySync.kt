/*
 * Syncs the note cards of one deck while keeping each card's locally stored mastery. loadEntities
 * reads the deck's stored cards and records their mastery by id. beforePersistingSingularActive
 * then copies that mastery onto the incoming card with the same id, sets its deck id and gives it
 * the next order number. Call setNotecardDeckId and resetOrder before a run.
 */
package content.sync

import app.data.notecard.NoteCardTable
import app.parsing.handler.KeyedEntityHandler
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.ObjectMapper
import com.branera.branera.model.NoteCard
import com.branera.branera.model.NoteCardMastery
import java.util.HashMap

class DeckNoteCardMasterySync(objectMapper: ObjectMapper, dao: NoteCardTable) : KeyedEntityHandler<NoteCard, NoteCardTable, String>(objectMapper, dao, NoteCard::class.java) {
    private val currentMasteriesById: HashMap<String, NoteCardMastery> = HashMap()
    private var notecardDeckId: String? = null
    private var order = 0

    override fun getKeyFor(entity: NoteCard): String? {
        return entity.id
    }

    override fun loadEntities(): List<NoteCard> = dao.findByDeckId(notecardDeckId).also {
        // Cleared on each load so masteries from a previously synced deck do not carry over into
        // this one.
        currentMasteriesById.clear()
        it.forEach { notecard ->
            val id = notecard.id ?: ""
            // A stored card without mastery is recorded as New; cards with blank ids are skipped.
            val mastery = notecard.mastery ?: NoteCardMastery.New
            if (id.isNotBlank()) {
                currentMasteriesById[id] = mastery
            }
        }
    }

    fun setNotecardDeckId(notecardDeckId: String?) {
        this.notecardDeckId = notecardDeckId
    }

    fun resetOrder() {
        order = 0
    }

    override fun beforePersistingSingularActive(node: JsonNode?, model: NoteCard) {
        // An incoming card with no matching stored card keeps the mastery it arrived with.
        currentMasteriesById[getKeyFor(model)]?.let {
            model.mastery = it
        }
        model.noteCardDeckId = notecardDeckId
        // Pre-increment, so after resetOrder the first card gets order 1.
        model.notecardOrder = ++order
    }
}
