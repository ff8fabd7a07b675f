/*
 * Syncs note card decks for one course, using LegacyNoteCardDeckDto as the response model type.
 * Call setCourseId before a run. loadEntities fetches stored decks by that associated id, and
 * every deck persisted is stamped with the same id. Decks are keyed by deck id.
 */
package content.sync

import app.data.notecard.NoteCardDeckTable
import app.flashcards.DeckApi.LegacyNoteCardDeckDto
import app.parsing.handler.ResponseModelHandler
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.ObjectMapper
import com.branera.branera.model.NoteCardDeck

class CourseNoteCardDeckSync(objectMapper: ObjectMapper, deckDao: NoteCardDeckTable) : ResponseModelHandler<LegacyNoteCardDeckDto, NoteCardDeck, NoteCardDeckTable, String>(objectMapper, deckDao, NoteCardDeck::class.java,
        LegacyNoteCardDeckDto::class.java) {
    /**
     * Stays null until setCourseId runs; until then both the lookup and the stamp use null.
     */
    private var courseId: String? = null

    override fun getKeyFor(entity: NoteCardDeck): String? {
        return entity.id
    }

    override fun loadEntities(): List<NoteCardDeck> =
            dao.findByAssociatedId(courseId)

    override fun beforePersistingSingularActive(node: JsonNode?, model: NoteCardDeck) {
        model.associatedId = courseId
    }

    fun setCourseId(courseId: String?) {
        this.courseId = courseId
    }
}
