/*
 * Sends changes to an existing community thread to the server. The thread held as `entity` becomes
 * an `updateThread` call, and its response goes to the same thread sync handler type that the
 * create command uses. It mirrors `CreateCommunityThreadCommand` step for step: an empty-key
 * parser map, streaming mode, and only the service method differs.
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

class UpdateCommunityThreadCommand(parsingProvider: ParsingManagerContract,
                                   logger: Logger,
                                   daoCache: TableRegistry,
                                   private val service: CommunityThreadApi,
                                   private val handler: CommunityThreadSyncHandler) : AbstractGetSyncCommand<CommunityThread>(parsingProvider, logger, daoCache) {

    private val name = "UpdateCommunityThreadCommand"

    override val commandName: String get() {
        return name
    }

    override fun getParsers(): Map<String, ParsingHandler> {
        // Same keying as the create command, so one handler type can parse both responses.
        return hashMapOf("" to handler )
    }

    override fun createCall(authenticationModel: MultiAuthProvider): Call<ResponseBody>? {
        // The whole thread object held as `entity` is sent, not only its changed fields.
        return service.updateThread(authenticationModel, entity)
    }

    /**
     * Streaming is turned on here as in the create command.
     */
    override fun isStreaming(): Boolean {
        return true
    }

}
