/*
 * Reads and writes Content rows through ContentTable and author rows through CourseAuthorTable,
 * and implements EntityWriter by delegating to the content table. Filtered queries run on the IO
 * scope from CoroutineContextProvider, while the other reads run on the caller's thread.
 */
package app.content.query

import app.data.notecard.ContentTable
import app.data.notecard.CourseAuthorTable
import app.storage.scope.CoroutineContextProvider
import app.storage.tables.EntityWriter
import com.branera.branera.model.Content
import com.branera.branera.model.CourseAuthor
import com.pushtorefresh.storio3.sqlite.queries.Query
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async

class ContentRepository(
    private val contentDao: ContentTable,
    private val courseAuthorDao: CourseAuthorTable,
    private val coroutineContextProvider: CoroutineContextProvider
) : EntityWriter<Content> {
    override fun clearAll() = contentDao.clearAll()

    override fun delete(model: Content) = contentDao.delete(model)


    /**
     * The WHERE string is built inside the coroutine, so it reflects the builder's state when the
     * coroutine runs, not when this method is called; callers await the returned Deferred.
     */
    fun queryContentAsync(queryBuilder: ContentFilter.QueryBuilder) : Deferred<List<Content>> {
        return coroutineContextProvider.ioScope().async {
            contentDao.getContentsWhere(queryBuilder.buildWhereClause())
        }
    }

    fun getCourseAuthors() : List<CourseAuthor> {
        return courseAuthorDao.getAll()
    }

    fun countContent() : Int {
        // Counts every row of the content table; a null count becomes 0.
        return contentDao.getCount(Query.builder().table(contentDao.tableName).build()) ?: 0
    }

    fun getAllContent() : List<Content> {
        // Delegates to getInProgressCourses rather than reading the whole table.
        return contentDao.getInProgressCourses()
    }

    override fun insertOrUpdate(model: Content) = contentDao.insertOrUpdate(model)
}
