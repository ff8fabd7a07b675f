/*
 * Saves users and can replace the parsed userId with an override before saving.
 */
package app.parsing.handler

import app.storage.profile.UserDao
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.ObjectMapper
import com.branera.core.model.profile.User

class UserParsingHandler(objectMapper: ObjectMapper, userDao: UserDao)
    : EntityHandler<User, UserDao>(objectMapper, userDao, User::class.java) {

    private var overrideUserId: String? = null

    override fun beforePersistingSingularActive(modelNode: JsonNode?, model: User) {
        // With no override set, the parsed userId is kept.
        model.userId = overrideUserId ?: model.userId
    }

    override fun additionalActiveHandling(modelNode: JsonNode?, model: User?) {
    }

    fun handleInactiveUser(modelNode: JsonNode?, model: User?) {
    }

    fun additionalInactiveHandling(modelNode: JsonNode?, model: Any?) {
        // Casts the model to User?, so a non-null value of another type throws ClassCastException.
        handleInactiveUser(modelNode, model as User?)
    }

    /**
     * Stays in effect for every later user until it is set to null.
     */
    fun setOverrideUserId(overrideUserId: String?) {
        this.overrideUserId = overrideUserId
    }
}
