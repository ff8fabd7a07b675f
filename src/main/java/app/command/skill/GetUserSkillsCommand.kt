/*
 * Fetches the current user's skills and passes the "data" part of the response to UserSkillSyncer,
 * the same handler type the create and update skill commands use. The class is typed on String, so
 * createCall needs only the auth model.
 */
package app.command.skill

import com.branera.core.model.auth.MultiAuthProvider
import api.skills.SkillApi
import app.parsing.ParsingManagerContract
import app.parsing.handler.ParsingHandler
import app.logging.Logger
import app.storage.tables.TableRegistry
import app.sync.command.AbstractGetSyncCommand
import app.sync.user.skills.UserSkillSyncer
import okhttp3.ResponseBody

class GetUserSkillsCommand(parsingProvider: ParsingManagerContract, logger: Logger, daoCache: TableRegistry, private val service: SkillApi, private val handler: UserSkillSyncer): AbstractGetSyncCommand<String>(parsingProvider, logger, daoCache) {

    override val commandName: String = "GetAllUserSkillsCommand"

    /**
     * Returns a new map with one entry on each call.
     */
    override fun getParsers(): MutableMap<String, ParsingHandler> {
        return mutableMapOf("data" to handler)
    }

    /**
     * Sends only the auth model, with no entity or id.
     */
    override  fun createCall(authenticationModel: MultiAuthProvider): retrofit2.Call<ResponseBody>? {
        return service.getUserSkills(authenticationModel)
    }
}
