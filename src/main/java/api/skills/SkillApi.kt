/*
 * Declares the skill calls of the user profile service: the user's own skills, the skill and
 * skill-level catalogues, and the body sent when a user skill is created or updated. Every call
 * takes a MultiAuthProvider and returns a Retrofit Call with a raw ResponseBody that has not run
 * yet. UserSkillCreateDto.fromSkill maps a UserSkill onto the wire fields.
 */
package api.skills

import com.fasterxml.jackson.annotation.JsonProperty
import com.branera.core.model.auth.MultiAuthProvider
import com.branera.core.model.profile.skills.SkillDuration
import com.branera.core.model.profile.skills.UserSkill
import okhttp3.ResponseBody
import retrofit2.Call

interface SkillApi {
    fun createUserSkill(authenticationModel: MultiAuthProvider, skill: UserSkill?): Call<ResponseBody>
    fun getUserSkills(authenticationModel: MultiAuthProvider): Call<ResponseBody>
    fun updateUserSkill(authenticationModel: MultiAuthProvider, skill: UserSkill?): Call<ResponseBody>
    fun getAllSkills(authenticationModel: MultiAuthProvider): Call<ResponseBody>
    fun getSkillLevels(authenticationModel: MultiAuthProvider): Call<ResponseBody>
    fun deleteUserSkill(authenticationModel: MultiAuthProvider, skillId: String?): Call<ResponseBody>

    /**
     * The getter annotations give the JSON keys skill_id, skill_level_id and duration.
     */
    data class UserSkillCreateDto(
        @get:JsonProperty("skill_id")
        val skillId: String? = null,
        @get:JsonProperty("skill_level_id")
        val skillLevelId: String? = null,
        @get:JsonProperty("duration")
        val duration: String? = null
    ) {
        companion object {
            // Ids fall back to the stored ids; a missing duration is sent as three months
            fun fromSkill(skill: UserSkill?): UserSkillCreateDto {
                // Unlike the two ids, duration is never null. A null skill still gives a DTO with
                // both ids null and duration set to THREE_MONTHS.jsonValue.
                return UserSkillCreateDto(
                    skillId = skill?.skillType?.id ?: skill?.skillTypeId,
                    skillLevelId = skill?.skillLevel?.id ?: skill?.skillLevelId,
                    duration = skill?.duration?.jsonValue ?: SkillDuration.THREE_MONTHS.jsonValue
                )
            }
        }
    }
}
