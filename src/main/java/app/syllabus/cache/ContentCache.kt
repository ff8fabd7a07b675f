/*
 * Caches in-progress course content on top of a generic response handler. Each parsed Content is
 * keyed by its id (a null id gives a null key) and upserted through the table. Cached entries are
 * read back only through the table's in-progress course query.
 */
package app.syllabus.cache

import com.fasterxml.jackson.databind.ObjectMapper
import com.branera.branera.model.Content
import app.content.progress.CoursesInProgressSource
import app.data.notecard.ContentTable
import app.parsing.handler.ResponseModelHandler

class ContentCache(objectMapper: ObjectMapper, dao: ContentTable) :
    ResponseModelHandler<CoursesInProgressSource.CourseInProgressDto, Content, ContentTable, String>(
        objectMapper,
        dao,
        Content::class.java,
        CoursesInProgressSource.CourseInProgressDto::class.java
    ) {

    override fun getKeyFor(entity: Content): String? = entity.id
    override fun saveEntity(model: Content) {
        // The response's progress is kept: the dashboard lists the courses whose progress is above 0.
        dao.insertOrUpdate(model)
    }

    override fun loadEntities(): List<Content> = dao.getInProgressCourses()
}
