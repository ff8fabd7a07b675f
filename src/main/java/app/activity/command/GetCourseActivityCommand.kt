/*
 * Fetches course progress from ActivityTracker.getCourseProgress, building the request from the
 * given auth provider, as a sync command whose isStreaming returns true. The response is paired
 * with the injected SyllabusProgressSyncHandler, the only parser getParsers returns.
 */
package app.activity.command

import app.activity.ActivityTracker
import app.logging.Logger
import app.parsing.ParsingManagerContract
import app.parsing.handler.ParsingHandler
import app.storage.tables.TableRegistry
import app.sync.command.AbstractGetSyncCommand
import app.sync.syllabus.SyllabusProgressSyncHandler
import com.branera.core.model.auth.MultiAuthProvider
import okhttp3.ResponseBody

/**
 * Handles syncing course progress
 */
class GetCourseActivityCommand(parsingProvider: ParsingManagerContract, braneRaLogger: Logger, daoCache: TableRegistry, private val service: ActivityTracker, private val handler: SyllabusProgressSyncHandler) : AbstractGetSyncCommand<String> (parsingProvider, braneRaLogger, daoCache) {
    override fun isStreaming(): Boolean {
        return true
    }

    override val commandName: String
        get() = "GetCourseActivityCommand"

    override fun getParsers(): Map<String, ParsingHandler> {
        // A new map is built on each call and holds just that one handler.
        val map = HashMap<String, ParsingHandler>()
        map.put("", handler)
        return map
    }

    override fun createCall(authenticationModel: MultiAuthProvider): retrofit2.Call<ResponseBody>? {
        return service.getCourseProgress(authenticationModel)
    }
}
