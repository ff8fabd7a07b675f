/*
 * Creates a community thread on the server as one sync command. The base class holds the thread as
 * `entity`, this class turns it into a `createThread` call, and the thread sync handler receives
 * the response. Like `UpdateCommunityThreadCommand`, it runs in streaming mode and registers its
 * single handler under an empty key rather than "rows".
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
import com.branera.branera.model.community.CommunityThread
import okhttp3.ResponseBody
import retrofit2.Call

class CreateCommunityThreadCommand(parsingProvider: ParsingManagerContract,
                                   logger: Logger,
                                   daoCache: TableRegistry,
                                   private val service: CommunityThreadApi,
                                   private val handler: CommunityThreadSyncHandler) : AbstractGetSyncCommand<CommunityThread>(parsingProvider, logger, daoCache) {

    private val name = "CreateCommunityThreadCommand"

    override val commandName: String get() {
        return name
    }

    override fun getParsers(): Map<String, ParsingHandler> {
        // Each call builds a new map, but every map holds the same injected handler instance.
        return hashMapOf("" to handler)
    }


    override fun createCall(authenticationModel: MultiAuthProvider): Call<ResponseBody>? {
        // The thread passed to the service is whatever `entity` the base class holds at the time
        // the call is built.
        return service.createThread(authenticationModel, entity)
    }

    /**
     * Marks the command as streaming for the base class; `SearchThreadsCommand` omits this
     * override and keeps the default.
     */
    override fun isStreaming(): Boolean {
        return true
    }

}
