/*
 * Syncs a course's user note card decks. loadEntities returns the stored decks for the course set
 * by setCourseId, narrowed by the user id set by setUserId. Each persisted deck is stamped with
 * the course id, and only decks carrying a non-null user id are persisted.
 */
package content.sync

import app.data.notecard.NoteCardDeckTable
import app.parsing.handler.KeyedEntityHandler
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.ObjectMapper
import com.branera.branera.model.NoteCardDeck

class UserNoteCardDeckSync(objectMapper: ObjectMapper, deckDao: NoteCardDeckTable) : KeyedEntityHandler<NoteCardDeck, NoteCardDeckTable, String>(objectMapper, deckDao, NoteCardDeck::class.java) {
    private var courseId: String? = null
    private var userId: String? = null

    override fun loadEntities(): List<NoteCardDeck> {
        // A blank user id keeps all decks, otherwise only decks whose member id matches
        return dao.findByAssociatedId(courseId).filter { (userId?.isBlank() == true || it.memberId == userId) }
    }

    override fun getKeyFor(entity: NoteCardDeck): String? = entity.id

    override fun beforePersistingSingularActive(node: JsonNode?, model: NoteCardDeck) {
        model.associatedId = courseId
    }

    fun setCourseId(courseId: String?) {
        this.courseId = courseId
    }

    fun setUserId(userId: String?) {
        this.userId = userId
    }

    override fun isPersistable(model: NoteCardDeck): Boolean {
        // Only null is rejected, so a deck whose userId is "" still passes.
        return model.userId != null
    }
}
