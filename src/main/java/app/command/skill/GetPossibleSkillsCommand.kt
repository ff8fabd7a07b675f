/*
 * Fetches all skill types the service offers and gives the "data" part of the response to a
 * SkillTypeSyncHandler. The class is typed on String and ignores the inherited entity, so the
 * request is built from the auth model alone.
 */
package app.command.skill

import com.branera.core.model.auth.MultiAuthProvider
import api.skills.SkillApi
import app.parsing.ParsingManagerContract
import app.parsing.handler.ParsingHandler
import app.logging.Logger
import app.storage.tables.TableRegistry
import app.sync.command.AbstractGetSyncCommand
import app.sync.user.skills.SkillTypeSyncHandler
import okhttp3.ResponseBody

class GetPossibleSkillsCommand(parsingProvider: ParsingManagerContract, logger: Logger, daoCache: TableRegistry, private val service: SkillApi, private val handler: SkillTypeSyncHandler): AbstractGetSyncCommand<String>(parsingProvider, logger, daoCache) {

    override val commandName: String = "GetAllPossibleSkillsCommand"

    /**
     * Builds a new map on each call, with "data" as its only key.
     */
    override fun getParsers(): MutableMap<String, ParsingHandler> {
        return mutableMapOf("data" to handler)
    }

    /**
     * Sends only the auth model, with no entity or id.
     */
    override  fun createCall(authenticationModel: MultiAuthProvider): retrofit2.Call<ResponseBody>? {
        return service.getAllSkills(authenticationModel)
    }
    
}
