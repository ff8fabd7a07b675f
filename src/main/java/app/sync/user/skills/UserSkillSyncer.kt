/*
 * Syncs the current user's skills through the keyed handler. It loads only rows matching the
 * user's UUID as the local set and keys each skill by its string id.
 */
package app.sync.user.skills

import com.fasterxml.jackson.databind.ObjectMapper
import com.branera.core.model.profile.skills.UserSkill

import app.parsing.handler.KeyedEntityHandler
import app.playback.settings.AppSettings
import app.profile.skill.repo.UserSkillRepository

class UserSkillSyncer(
        objectMapper: ObjectMapper,
        dao: UserSkillRepository,
        val parameterManager: AppSettings) : KeyedEntityHandler<UserSkill, UserSkillRepository, String>(objectMapper, dao, UserSkill::class.java) {

    /**
     * Starts blank and is filled once from settings. Because it is never cleared here, each later
     * run reuses that first value.
     */
    private var userUUID: String = ""

    override fun onStart() {

        if (userUUID.isBlank()) {
            userUUID = parameterManager.getLastKnownUserUuid()
        }

        // The UUID must be resolved first, or a loadEntities call made by the base would search
        // with a blank id.
        super.onStart()
    }

    override fun loadEntities(): List<UserSkill> {
        return dao.findByUserId(userUUID)
    }

    override fun getKeyFor(entity: UserSkill): String? {
        return entity.id
    }
}
