/*
 * Persists syllabus items parsed from a node and stamps each one with the caller's course and
 * section ids. Between onStart calls it tracks how many items were handled and the highest order
 * among them. Each saved item with a non-blank id is recorded and gets a progress row through
 * upsertPreservingSync. SyllabusCache reads those ids and nextOrderNumber after each processNode.
 */
package app.syllabus.cache

import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.ObjectMapper
import com.branera.branera.model.SyllabusItem
import com.branera.branera.model.SyllabusItemProgress
import com.branera.branera.model.SyllabusItemType
import app.data.notecard.SyllabusItemProgressTable
import app.data.notecard.SyllabusItemTable
import app.parsing.handler.EntityHandler

class SyllabusItemCache(
    objectMapper: ObjectMapper,
    dao: SyllabusItemTable,
    private val syllabusItemProgressDao: SyllabusItemProgressTable
) : EntityHandler<SyllabusItem, SyllabusItemTable>(objectMapper, dao, SyllabusItem::class.java) {
    private var count: Int = 0
    private var maxOrderFound: Int = 0
    private var overrideType: SyllabusItemType? = null
    private var sectionId: String? = null
    private var courseId: String? = null
    private val syllabusItemIds = mutableListOf<String>()

    override fun beforePersistingSingularActive(node: JsonNode?, model: SyllabusItem) {
        // Caller-set values win; only a null falls back to the parsed value.
        model.syllabusId = sectionId ?: model.syllabusId
        model.courseId = courseId ?: model.courseId
        model.type = overrideType ?: model.type
        // Items without an order are still counted but do not affect maxOrderFound.
        model.order?.toInt()?.let {
            if (it > maxOrderFound) maxOrderFound = it
        }
        count++
    }

    override fun onStart() {
        super.onStart()
        overrideType = null
        maxOrderFound = 0
        count = 0
        syllabusItemIds.clear()
    }

    // Highest order seen so far, or the number of handled items if that is larger.
    fun nextOrderNumber(): Int =
        if (maxOrderFound > count) maxOrderFound else count

    fun getSyllabusItemIds(): List<String> =
        syllabusItemIds

    override fun saveEntity(model: SyllabusItem) {
        super.saveEntity(model)
        val id = model.id ?: ""
        // Items with a blank id get no progress row and are not reported to the caller.
        if (id.isNotBlank()) {
            syllabusItemIds += id
            syllabusItemProgressDao.upsertPreservingSync(
                SyllabusItemProgress(
                    id,
                    model.completed,
                    false
                ),
                false
            )
        }
    }

    fun setSectionId(sectionId: String?) {
        this.sectionId = sectionId
    }

    fun setCourseId(courseId: String?) {
        this.courseId = courseId
    }
}
