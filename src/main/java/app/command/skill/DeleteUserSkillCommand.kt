/*
 * Sends a request to delete a user skill by the id of the inherited entity. Unlike the other
 * commands here, it takes no syncer and registers no parser, so nothing in the response is routed
 * to a handler by key.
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
import okhttp3.ResponseBody

class DeleteUserSkillCommand(parsingProvider: ParsingManagerContract, logger: Logger, daoCache: TableRegistry, private val service: SkillApi): AbstractGetSyncCommand<UserSkill>(parsingProvider, logger, daoCache) {

    override val commandName: String = "DeleteExistingUserSkillCommand"

    /**
     * Returns a new empty map, so no response key has a handler.
     */
    override fun getParsers(): MutableMap<String, ParsingHandler> {
        return mutableMapOf()
    }

    /**
     * With no entity, entity?.id gives null and that null goes to the service.
     */
    override fun createCall(authenticationModel: MultiAuthProvider): retrofit2.Call<ResponseBody>? {
        return service.deleteUserSkill(authenticationModel, entity?.id)
    }

}
