/*
 * Syncs LannoZa records for one course, keyed by integer id. setCourseId chooses the course whose
 * stored records loadEntities returns, and it also resets numbering. Each persisted record gets
 * that course id and a one-based order. When the base handler deletes a record, its saved download
 * is removed first.
 */
package content.sync

import app.cache.saveditem.LannoZaSavedItemManager
import app.data.notecard.LannoZaTable
import app.parsing.handler.KeyedEntityHandler
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.ObjectMapper
import com.branera.branera.model.LannoZa

class LannoZaSync(objectMapper: ObjectMapper, dao: LannoZaTable, private val savedItemManager: LannoZaSavedItemManager) : KeyedEntityHandler<LannoZa, LannoZaTable, Int>(objectMapper, dao, LannoZa::class.java) {
    private var courseId: String? = null
    private var order = 0

    override fun getKeyFor(entity: LannoZa): Int? = entity.id

    override fun loadEntities(): List<LannoZa> {
        return dao.findByCourseId(courseId)
    }

    override fun beforePersistingSingularActive(node: JsonNode?, model: LannoZa) {
        model.courseId = courseId
        model.order = ++order
    }

    override fun deleteEntity(model: LannoZa) {
        // Hooking removal into deleteEntity ties download cleanup to every deletion the base
        // handler performs.
        savedItemManager.removeDownload(model)
        super.deleteEntity(model)
    }

    fun setCourseId(courseId: String?) {
        this.courseId = courseId
        // Resetting here lets a new course's records start again at 1 without a separate call.
        order = 0
    }
}
