/*
 * Loads and saves a user's skills, filling in the skill type and skill level objects from their
 * stored ids on every read. Saving stores both attached objects before the skill itself.
 */
package app.profile.skill.repo

import app.db.skills.SkillLevelTable
import app.db.skills.SkillTypeTable
import app.db.skills.UserSkillTable
import com.pushtorefresh.storio3.sqlite.operations.put.PutResult
import app.storage.tables.EntityWriter
import com.branera.core.model.profile.skills.UserSkill

class UserSkillRepository(
        private val userSkillsDao: UserSkillTable,
        private val skillTypeDao: SkillTypeTable,
        private val skillLevelDao: SkillLevelTable) : EntityWriter<UserSkill> {

    fun findById(id: String?): UserSkill? = userSkillsDao.findById(id)?.also(::resolveSkill)

    /**
     * For n skills this makes 2n extra lookups, one type and one level each.
     */
    fun findByUserId(id: String?): List<UserSkill> = userSkillsDao.findByUserId(id).onEach(::resolveSkill)

    private fun resolveSkill(userSkill: UserSkill) {
        userSkill.skillType = skillTypeDao.findById(userSkill.skillTypeId)
        userSkill.skillLevel = skillLevelDao.findById(userSkill.skillLevelId)
    }

    override fun insertOrUpdate(model: UserSkill): PutResult {
        // Make sure the skill type and skill level entities are saved and connected to this skill
        model.skillTypeId = model.skillType?.id ?: model.skillTypeId
        model.skillLevelId = model.skillLevel?.id ?: model.skillLevelId
        // Type and level are saved only when attached and their put results are dropped; the
        // skill's own result is returned.
        model.skillType?.run(skillTypeDao::insertOrUpdate)
        model.skillLevel?.run(skillLevelDao::insertOrUpdate)

        // save the [UserSkill] entity
        return userSkillsDao.insertOrUpdate(model)
    }

    override fun delete(model: UserSkill) = userSkillsDao.delete(model)

    override fun clearAll() = userSkillsDao.clearAll()
}
