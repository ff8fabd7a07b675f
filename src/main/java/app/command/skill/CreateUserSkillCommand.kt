/*
 * Sends a request to create a user skill and routes the "data" key of the response to a
 * UserSkillSyncer. The class is an AbstractGetSyncCommand on UserSkill: getParsers maps the
 * response key to the handler, and createCall builds the Retrofit call from the auth model and the
 * inherited entity.
 */
package app.command.skill

import com.branera.core.model.auth.MultiAuthProvider
import com.branera.core.model.profile.skills.UserSkill
import api.skills.SkillApi
import app.parsing.ParsingManagerContract
import app.parsing.handler.ParsingHandler
import app.logging.Logger
import app.storage.tables.TableRegistry
import app.sync.command.AbstractGetSyncCommand
import app.sync.user.skills.UserSkillSyncer
import okhttp3.ResponseBody

class CreateUserSkillCommand(parsingProvider: ParsingManagerContract, logger: Logger, daoCache: TableRegistry, private val service: SkillApi, private val handler: UserSkillSyncer): AbstractGetSyncCommand<UserSkill>(parsingProvider, logger, daoCache) {

    override val commandName: String = "CreateNewUserSkillCommand"

    /**
     * Builds a new single-entry map on each call.
     */
    override fun getParsers(): MutableMap<String, ParsingHandler> {
        return mutableMapOf("data" to handler)
    }

    /**
     * Reads the entity at build time, so the skill must be assigned first.
     */
    override fun createCall(authenticationModel: MultiAuthProvider): retrofit2.Call<ResponseBody>? {
        return service.createUserSkill(authenticationModel, entity)
    }
}
