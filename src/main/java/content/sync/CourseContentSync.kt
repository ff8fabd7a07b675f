/*
 * Syncs course Content records. loadEntities supplies the stored COURSE contents to the base
 * handler, keyed by id, and only items that isCourse accepts are persisted. Before each accepted
 * item is saved, its title and subtitle are trimmed, it gets a running order number and it is
 * given the Current_Course tag if missing. additionalActiveHandling also stores a CourseAuthor
 * whenever both the author id and the trimmed author name are non-blank.
 */
package content.sync

import app.data.notecard.ContentTable
import app.data.notecard.CourseAuthorTable
import app.parsing.handler.KeyedEntityHandler
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.ObjectMapper
import com.branera.branera.model.Content
import com.branera.branera.model.ContentType
import com.branera.branera.model.CourseAuthor

class CourseContentSync(objectMapper: ObjectMapper, contentDao: ContentTable, private val courseAuthorDao: CourseAuthorTable) : KeyedEntityHandler<Content, ContentTable, String>(objectMapper, contentDao, Content::class.java) {
    private var order = 0

    override fun onStart() {
        super.onStart()
        // Resetting here makes numbering restart from 0 each time the handler starts.
        order = 0
    }

    override fun getKeyFor(entity: Content): String? = entity.id

    override fun loadEntities(): List<Content> = dao.getContentsByType(ContentType.COURSE)

    override fun isPersistable(model: Content): Boolean = isCourse(model)

    override fun additionalActiveHandling(node: JsonNode?, model: Content?) {
        super.additionalActiveHandling(node, model)
        val authorId = model?.authorId ?: ""
        val author = model?.author?.trim() ?: ""

        if (authorId.isNotBlank() && author.isNotBlank()) {
            courseAuthorDao.insertOrUpdate(CourseAuthor(authorId, author, false))
        }
    }

    override fun beforePersistingSingularActive(node: JsonNode?, model: Content) {
        model.title = model.title?.trim()
        model.subTitle = model.subTitle?.trim()
        // Post-increment, so the first persisted course gets order 0 and the next gets 1.
        model.order = order++
        if (!model.tags.contains("Current_Course")) {
            model.tags += "Current_Course"
        }
    }

    /**
     * A null id or link fails its own test, because null == false is false; an id "x_info" with a
     * null link is rejected.
     */
    private fun isCourse(model: Content?): Boolean {
        // A course counts when it has a non-info id or a non-blog link
        return model != null && model.type == ContentType.COURSE
                && (model.id?.contains("_info") == false || model.link?.contains("courses.example/blog") == false)
    }
}
