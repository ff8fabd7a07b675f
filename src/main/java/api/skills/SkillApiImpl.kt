/*
 * Implements SkillApi on top of the Retrofit SkillService. Each method resolves a user profile
 * service URL from one of four relative paths. It passes the auth0 authentication string from the
 * MultiAuthProvider as the Authorization header. Create and update send a body built by
 * UserSkillCreateDto.fromSkill. Update and delete put the skill id into the per-skill path through
 * makeParam under the name skillId. The read methods send a fixed per_p of 10000. Every Call is
 * returned unexecuted.
 */
package api.skills

import api.skills.SkillApi.UserSkillCreateDto
import app.environment.ServiceEndpoint
import app.environment.UrlResolver
import app.user.profile.TypedApiClient
import app.util.makeParam
import com.fasterxml.jackson.databind.ObjectMapper
import com.branera.core.model.auth.MultiAuthProvider
import com.branera.core.model.profile.skills.UserSkill
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Query
import retrofit2.http.Url

class SkillApiImpl(
  service: SkillService,
  objectMapper: ObjectMapper,
  urlProvider: UrlResolver
): TypedApiClient<SkillApiImpl.SkillService>(service, objectMapper, urlProvider), SkillApi {

    /**
     * POSTs to the same collection path that getUserSkills reads. The skill's own id is not sent,
     * only its type id, level id and duration.
     */
    override fun createUserSkill(
        authenticationModel: MultiAuthProvider,
        skill: UserSkill?
    ) =
        service.createUserSkill(
            urlProvider.resolveUrl(ServiceEndpoint.UserProfileService, userSkillsPath),
            authenticationModel.auth0AuthenticationModel.authenticationString,
            UserSkillCreateDto.fromSkill(skill)
        )
    /**
     * Fetches the user's skills with per_p fixed at 10000. Nothing here requests a second page.
     */
    override fun getUserSkills(authenticationModel: MultiAuthProvider) =
        service.getUserSkills(
            urlProvider.resolveUrl(ServiceEndpoint.UserProfileService, userSkillsPath),
            authenticationModel.auth0AuthenticationModel.authenticationString,
            10000
        )

    /**
     * PUTs to the per-skill path, with skill.id passed to makeParam under skillId, the placeholder
     * name in specificUserSkillPath. The body is identical to the create body, so a skill without
     * a duration is updated to THREE_MONTHS.
     */
    override fun updateUserSkill(
        authenticationModel: MultiAuthProvider,
        skill: UserSkill?
    ) =
        service.updateUserSkill(
            urlProvider.resolveUrl(
                ServiceEndpoint.UserProfileService,
                specificUserSkillPath,
                makeParam(skill?.id,"skillId")
            ),
            authenticationModel.auth0AuthenticationModel.authenticationString,
            UserSkillCreateDto.fromSkill(skill)
        )

    /**
     * Reads the skill catalogue path, not the user's collection, with the same per_p of 10000.
     */
    override fun getAllSkills(authenticationModel: MultiAuthProvider) =
        service.getAllSkills(
            urlProvider.resolveUrl(ServiceEndpoint.UserProfileService, allSkillsPath),
            authenticationModel.auth0AuthenticationModel.authenticationString,
            10000
        )

    /**
     * Reads the list of skill levels. Its ids are the kind fromSkill sends as skill_level_id when
     * a skill carries a level.
     */
    override fun getSkillLevels(authenticationModel: MultiAuthProvider) =
        service.getSkillLevels(
            urlProvider.resolveUrl(ServiceEndpoint.UserProfileService, skillLevelsPath),
            authenticationModel.auth0AuthenticationModel.authenticationString,
            10000
        )

    /**
     * Takes a bare id and sends no body. It shares the per-skill path and placeholder name with
     * updateUserSkill.
     */
    override fun deleteUserSkill(
        authenticationModel: MultiAuthProvider,
        skillId: String?
    ) =
        service.deleteUserSkill(
            urlProvider.resolveUrl(
                ServiceEndpoint.UserProfileService,
                specificUserSkillPath,
                makeParam(skillId,"skillId")
            ),
            authenticationModel.auth0AuthenticationModel.authenticationString
        )

    /**
     * The paths are relative and become full URLs only through resolveUrl. The {skillId} name
     * matches the name passed to makeParam in update and delete.
     */
    companion object {
        const val userSkillsPath = "/user_skills"
        const val specificUserSkillPath = "/user_skills/{skillId}"
        const val allSkillsPath = "/skills"
        const val skillLevelsPath = "/skill_levels"
    }

    interface SkillService {

        @GET
        fun getAllSkills(
            @Url url: String,
            @Header("Authorization") auth: String,
            @Query("per_p") pageSize: Int
        ): Call<ResponseBody>

        @GET
        fun getUserSkills(
            @Url url: String,
            @Header("Authorization") auth: String,
            @Query("per_p") pageSize: Int
        ): Call<ResponseBody>

        @GET
        fun getSkillLevels(
            @Url url: String,
            @Header("Authorization") auth: String,
            @Query("per_p") pageSize: Int
        ): Call<ResponseBody>

        @POST
        fun createUserSkill(
            @Url url: String,
            @Header("Authorization") auth: String,
            @Body createRequest: SkillApi.UserSkillCreateDto
        ): Call<ResponseBody>

        @PUT
        fun updateUserSkill(
            @Url url: String,
            @Header("Authorization") auth: String,
            @Body updateRequest: SkillApi.UserSkillCreateDto
        ): Call<ResponseBody>

        @DELETE
        fun deleteUserSkill(
            @Url url: String,
            @Header("Authorization") auth: String
        ): Call<ResponseBody>
    }
}
