/*
 * Fetches a course syllabus for a Content entity and parses its "items" into the syllabus cache.
 * execute first gives the cache the course id, then runs the base sync. The base sync builds the
 * request with createCall and parses with the handlers from getParsers. The id therefore has to be
 * set before parsing starts.
 */
package h.d.b.e0.a.syllabus

import app.syllabus.cache.SyllabusCache
import app.logging.Logger
import app.parsing.ParsingManagerContract
import app.parsing.handler.ParsingHandler
import app.storage.tables.TableRegistry
import app.sync.SyncResult
import app.sync.command.AbstractGetSyncCommand
import com.branera.core.model.auth.MultiAuthProvider
import com.branera.branera.model.Content
import com.branera.branera.retrofit.syllabus.SyllabusService
import okhttp3.ResponseBody
import retrofit2.Call

class CourseSyllabusCommand(parsingProvider: ParsingManagerContract,
                            logger: Logger,
                            daoCache: TableRegistry,
                            val courseSyllabusHandler: SyllabusCache,
                            val service: SyllabusService)
    : AbstractGetSyncCommand<Content>(parsingProvider, logger, daoCache) {

    override val commandName: String get() {
        return "GetCourseSyllabusCommand"
    }

    override fun execute(authenticationModel: MultiAuthProvider): SyncResult {
        // The id is set before super.execute so the cache already has it when "items" is parsed. A
        // null entity or id gives an empty string.
        courseSyllabusHandler.setCourseId(entity?.id ?: "")
        return super.execute(authenticationModel)
    }

    override fun createCall(authenticationModel: MultiAuthProvider): Call<ResponseBody> {
        // The non-null return narrows the base method's nullable type. entity is passed even when
        // null.
        return service.fetchSyllabus(authenticationModel, entity)
    }

    override fun getParsers(): MutableMap<String, ParsingHandler> {
        val handlers = HashMap<String, ParsingHandler>()
        // Only "items" is parsed, and it goes into the same cache that received the course id.
        handlers["items"] = courseSyllabusHandler
        return handlers
    }
}
