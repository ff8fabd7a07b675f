/*
 * Implements CommunityGroupRepository on top of a Retrofit interface whose paths are built from
 * CommunityType constants. Each method reads the authorization string from the MultiAuthProvider
 * and replaces null inputs with defaults: -1 for ids, an empty string, or a new CommunityGroup. It
 * then returns the Call without running it. Because of these defaults, a null argument still
 * produces a request instead of throwing.
 */
package app.community.group

import api.client.BaseApiClient
import app.environment.UrlResolver
import app.community.CommunityType
import app.community.filter.CommunityFilterDto
import app.community.group.CommunityGroupRepository.CommunityGroupInvitationDto
import app.community.group.CommunityGroupRepository.CommunityGroupQuery
import com.fasterxml.jackson.databind.ObjectMapper
import com.branera.core.model.auth.MultiAuthProvider
import com.branera.branera.model.community.CommunityGroup
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

class CommunityGroupService(
        service: CommunityGroupApi,
        objectMapper: ObjectMapper,
        urlProvider: UrlResolver
) : BaseApiClient<CommunityGroupService.CommunityGroupApi>(service, objectMapper, urlProvider),
        CommunityGroupRepository {

    /**
     * Paths are compile-time concatenations of CommunityType constants, and the group id is bound
     * through the communityGroupId path segment.
     */
    interface CommunityGroupApi {
        @GET(CommunityType.BASE_PATH + "/" + CommunityType.GROUP_PATH + "/{communityGroupId}")
        fun getCommunityGroup(
                @Header("Authorization") auth: String,
                @Path("communityGroupId") groupId: Int
        ): Call<ResponseBody>


        @POST(CommunityType.BASE_PATH + "/" + CommunityType.GROUP_PATH + "/{communityGroupId}/" + CommunityType.INVITATION_PATH)
        fun createInvitation(
                @Header("Authorization") auth: String,
                @Path("communityGroupId") groupId: Int,
                @Body invitation: CommunityGroupInvitationDto
        ): Call<ResponseBody>

        @PATCH(CommunityType.BASE_PATH + "/" + CommunityType.GROUP_PATH + "/{communityGroupId}")
        fun updateCommunityGroup(
                @Header("Authorization") auth: String,
                @Path("communityGroupId") groupId: Int,
                @Body group: CommunityGroup
        ): Call<ResponseBody>

        @POST(CommunityType.BASE_PATH + "/" + CommunityType.GROUP_PATH)
        fun createCommunityGroup(
                @Header("Authorization") auth: String,
                @Body group: CommunityGroup
        ): Call<ResponseBody>

        @GET(CommunityType.BASE_PATH + "/" + CommunityType.GROUP_PATH)
        fun listCommunityGroups(
                @Header("Authorization") auth: String,
                @Query("skip") skip: Int?,
                @Query("limit") limit: Int?,
                @Query("filter") filter: String?
        ): Call<ResponseBody>
    }

    /**
     * A null id becomes -1, and a request is still built with -1 in the path.
     */
    override fun getCommunityGroup(authenticationModel: MultiAuthProvider, id: Int?): Call<ResponseBody> {
        return service.getCommunityGroup(
                auth = authenticationModel.auth0AuthenticationModel.authenticationString,
                groupId = id ?: -1
        )
    }

    /**
     * The caller's group id goes into the path. The body is rebuilt with -1 as groupId because
     * that field is ignored in JSON. A null invitation sends path -1 and an empty inviteeUuid.
     */
    override fun createInvitation(authenticationModel: MultiAuthProvider, invitation: CommunityGroupInvitationDto?): Call<ResponseBody> {
        return service.createInvitation(
                auth = authenticationModel.auth0AuthenticationModel.authenticationString,
                groupId = invitation?.groupId ?: -1,
                invitation = CommunityGroupInvitationDto(
                        groupId = -1,
                        memberUuid = invitation?.memberUuid ?: ""
                )
        )
    }

    /**
     * The path id is taken from the group itself. A null group sends an empty CommunityGroup to
     * path -1.
     */
    override fun updateCommunityGroup(authenticationModel: MultiAuthProvider, group: CommunityGroup?): Call<ResponseBody> {
        return service.updateCommunityGroup(
                auth = authenticationModel.auth0AuthenticationModel.authenticationString,
                groupId = group?.id ?: -1,
                group = group ?: CommunityGroup()
        )
    }

    override fun createCommunityGroup(authenticationModel: MultiAuthProvider, group: CommunityGroup?): Call<ResponseBody> {
        // This clears the id on the caller's own object, so the POST body carries no id, and the
        // caller sees it null afterwards.
        group?.id = null
        return service.createCommunityGroup(
                auth = authenticationModel.auth0AuthenticationModel.authenticationString,
                group = group ?: CommunityGroup()
        )
    }


    /**
     * Only skip and limit are read from query, and its other fields are not sent. For example,
     * skip=10 and limit=5 produce skip=10&limit=5 plus the filter serialized to a JSON string by
     * the inherited serializeToJson.
     */
    override fun listCommunityGroups(authenticationModel: MultiAuthProvider, query: CommunityGroupQuery?, filter: CommunityFilterDto?): Call<ResponseBody> {
        val serializeToJson = serializeToJson(filter)
        return service.listCommunityGroups(
                auth = authenticationModel.auth0AuthenticationModel.authenticationString,
                skip = query?.skip,
                limit = query?.limit,
                filter = serializeToJson
        )
    }

    companion object

}
