/*
 * Requests categories through the category client, streaming the response, and registers the
 * category sync handler as its only parser. The authentication model goes straight into the
 * request, and the command keeps no state of its own between calls.
 */
package h.d.a.v0.c.category

import app.logging.Logger
import app.parsing.ParsingManagerContract
import app.parsing.handler.ParsingHandler
import app.storage.tables.TableRegistry
import app.sync.command.AbstractGetSyncCommand
import api.category.CategoryClient
import com.branera.core.model.auth.MultiAuthProvider
import okhttp3.ResponseBody
import retrofit2.Call
import sync.category.CategorySyncHandler

class GetAllCategoriesCommand(
    parsingProvider: ParsingManagerContract,
    logger: Logger,
    daoCache: TableRegistry,
    private val service: CategoryClient,
    private val categoryHandler: CategorySyncHandler
) : AbstractGetSyncCommand<String>(parsingProvider, logger, daoCache) {
    override fun isStreaming(): Boolean = true

    override val commandName: String = "GetAllCategoriesCommand"

    /**
     * The category handler is the single entry, so it is the only parser offered for this
     * command's response.
     */
    override fun getParsers(): MutableMap<String, ParsingHandler> = hashMapOf(
            "" to categoryHandler
    )

    override fun createCall(authenticationModel: MultiAuthProvider): Call<ResponseBody>? {
        return service.fetchCategories(authenticationModel)
    }
}
