/*
 * Fetches course content through a search request and hands the reply to a content handler. The
 * base sync command uses createCall to build the request and getParsers to choose the handler for
 * each response key. Here that is only "hits", which goes to contentHandler.
 */
package h.d.b.e0.a.content

import content.sync.CourseContentSync
import app.logging.Logger
import app.parsing.ParsingManagerContract
import app.parsing.handler.ParsingHandler
import app.storage.tables.TableRegistry
import app.sync.command.AbstractGetSyncCommand
import com.branera.core.model.auth.MultiAuthProvider
import com.branera.branera.retrofit.content.ContentService
import okhttp3.ResponseBody
import retrofit2.Call

class AllContentCommand(parsingProvider: ParsingManagerContract,
                        logger: Logger,
                        daoCache: TableRegistry,
                        val contentService: ContentService,
                        val contentHandler: CourseContentSync)
    : AbstractGetSyncCommand<String>(parsingProvider, logger, daoCache) {

    override val commandName get() = "GetAllContentCommand"

    override fun createCall(authenticationModel: MultiAuthProvider): Call<ResponseBody>? {
        // The search DTO is default-constructed, so this command sets no query fields of its own.
        return contentService.searchContent(authenticationModel, ContentService.AlgoliaSearchDto())
    }

    override fun getParsers(): MutableMap<String, ParsingHandler> {
        val handlers = HashMap<String, ParsingHandler>()
        // Only "hits" has a handler; other top-level keys in the reply get no entry in this map.
        handlers["hits"] = contentHandler
        return handlers
    }
}
