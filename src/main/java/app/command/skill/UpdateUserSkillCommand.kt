/*
 * Sends a request to update a user skill and routes the "data" key of the response to a
 * UserSkillSyncer. It mirrors the create command and differs only in the service method. The whole
 * inherited entity is sent, so it must hold the changed values before createCall runs.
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

class UpdateUserSkillCommand(parsingProvider: ParsingManagerContract, logger: Logger, daoCache: TableRegistry, private val service: SkillApi, private val handler: UserSkillSyncer): AbstractGetSyncCommand<UserSkill>(parsingProvider, logger, daoCache) {
    
    override val commandName: String = "UpdateExistingUserSkillCommand"

    /**
     * Builds a new map on each call, keyed by "data".
     */
    override fun getParsers(): MutableMap<String, ParsingHandler> {
        return mutableMapOf("data" to handler)
    }

    /**
     * Passes the entity as it stands when the call is built.
     */
    override  fun createCall(authenticationModel: MultiAuthProvider): retrofit2.Call<ResponseBody>? {
        return service.updateUserSkill(authenticationModel, entity)
    }
}
