/*
 * Fetches the courses in progress and parses the "courses_in_progress" field into
 * coursesInProgressHandler. It has no execute override, so the result is whatever the base sync
 * returns. The base sync calls createCall and getParsers.
 */
package h.d.b.e0.a.syllabus

import app.syllabus.cache.ContentCache
import app.content.progress.CoursesInProgressSource
import app.logging.Logger
import app.parsing.ParsingManagerContract
import app.parsing.handler.ParsingHandler
import app.storage.tables.TableRegistry
import app.sync.command.AbstractGetSyncCommand
import com.branera.core.model.auth.MultiAuthProvider
import okhttp3.ResponseBody
import retrofit2.Call

class CoursesInProgressCommand(
        parsingProvider: ParsingManagerContract,
        logger: Logger,
        daoCache: TableRegistry,
        val coursesInProgressHandler: ContentCache,
        val courseService: CoursesInProgressSource)
    : AbstractGetSyncCommand<String>(parsingProvider, logger, daoCache) {

    override val commandName get() = "GetCoursesInProgressCommand"

    override fun createCall(authenticationModel: MultiAuthProvider): Call<ResponseBody> {
        // Only the auth model is sent, and entity is not used.
        return courseService.getCoursesInProgress(authenticationModel)
    }

    override fun getParsers(): MutableMap<String, ParsingHandler> {
        val handlers = HashMap<String, ParsingHandler>()
        // Other keys in the reply have no handler in this map.
        handlers["courses_in_progress"] = coursesInProgressHandler
        return handlers
    }
}
