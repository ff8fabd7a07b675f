/*
 * Searches community threads on the server using a filter object as the command's `entity`. The
 * filter goes unchanged to `fetchThreads`, and the thread sync handler parses the response under
 * the "rows" key. Unlike the create and update commands, it does not override `isStreaming`, so
 * the base class default applies.
 */
package app.community.thread.command

import app.community.threads.CommunityThreadApi
import app.parsing.ParsingManagerContract
import app.parsing.handler.ParsingHandler
import app.logging.Logger
import app.storage.tables.TableRegistry
import app.sync.command.AbstractGetSyncCommand
import app.sync.community.CommunityThreadSyncHandler
import com.branera.core.model.auth.MultiAuthProvider
import okhttp3.ResponseBody
import retrofit2.Call

class SearchThreadsCommand(
        parsingProvider: ParsingManagerContract,
        logger: Logger,
        daoCache: TableRegistry,
        private val service: CommunityThreadApi,
        private val handler: CommunityThreadSyncHandler) : AbstractGetSyncCommand<CommunityThreadApi.ThreadFilter>(parsingProvider, logger, daoCache) {

    private val name = "SearchThreadsCommand"

    override val commandName: String get() {
        return name
    }

    override fun getParsers(): Map<String, ParsingHandler> {
        return hashMapOf("rows" to handler )
    }


    override fun createCall(authenticationModel: MultiAuthProvider): Call<ResponseBody>? {
        // The filter is passed as is; no field of it is checked or filled in here.
        return service.fetchThreads(authenticationModel, entity)
    }
}
