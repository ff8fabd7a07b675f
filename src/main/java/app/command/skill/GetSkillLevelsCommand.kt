/*
 * Fetches the skill levels the service defines and gives the "data" key of the response to a
 * SkillLevelSyncHandler. Like the other list commands, it is typed on String and builds its call
 * from the auth model alone, without touching the inherited entity.
 */
package app.command.skill

import com.branera.core.model.auth.MultiAuthProvider
import api.skills.SkillApi
import app.parsing.ParsingManagerContract
import app.parsing.handler.ParsingHandler
import app.logging.Logger
import app.storage.tables.TableRegistry
import app.sync.command.AbstractGetSyncCommand
import app.sync.user.skills.SkillLevelSyncHandler
import okhttp3.ResponseBody

class GetSkillLevelsCommand(parsingProvider: ParsingManagerContract, logger: Logger, daoCache: TableRegistry, private val service: SkillApi, private val handler: SkillLevelSyncHandler): AbstractGetSyncCommand<String>(parsingProvider, logger, daoCache) {

    override val commandName: String = "GetAllSkillLevelsCommand"

    /**
     * Builds a new single-entry map on each call.
     */
    override fun getParsers(): MutableMap<String, ParsingHandler> {
        return mutableMapOf("data" to handler)
    }

    /**
     * Needs no entity, so it can run before any skill is chosen.
     */
    override  fun createCall(authenticationModel: MultiAuthProvider): retrofit2.Call<ResponseBody>? {
        return service.getSkillLevels(authenticationModel)
    }
}
