package app.community.group

import api.client.BaseApiClient
import app.environment.UrlResolver
import app.community.filter.CommunityFilterDto
import app.community.group.CommunityGroupRepository.CommunityGroupInvitationDto
import app.community.group.CommunityGroupRepository.CommunityGroupQuery
import com.fasterxml.jackson.databind.ObjectMapper
import com.branera.core.model.auth.MultiAuthProvider
import com.branera.branera.model.community.CommunityGroup
import o.g0
import r.b
import r.x.a
import r.x.f_2
import r.x.i_2
import r.x.l_2
import r.x.m_2
import r.x.q_2
import r.x.r_2

class CommunityGroupService(
        service: CommunityGroupApi,
        objectMapper: ObjectMapper,
        urlProvider: UrlResolver
) : BaseApiClient<CommunityGroupService.CommunityGroupApi>(service, objectMapper, urlProvider),
        CommunityGroupRepository {

    interface CommunityGroupApi {
        @f_2
        fun getCommunityGroup(
                @i_2("Authorization") auth: String,
                @q_2("communityGroupId") groupId: Int
        ): b<g0>


        @m_2
        fun createInvitation(
                @i_2("Authorization") auth: String,
                @q_2("communityGroupId") groupId: Int,
                @a invitation: CommunityGroupInvitationDto
        ): b<g0>

        @l_2
        fun updateCommunityGroup(
                @i_2("Authorization") auth: String,
                @q_2("communityGroupId") groupId: Int,
                @a group: CommunityGroup
        ): b<g0>

        @m_2
        fun createCommunityGroup(
                @i_2("Authorization") auth: String,
                @a group: CommunityGroup
        ): b<g0>

        @f_2
        fun listCommunityGroups(
                @i_2("Authorization") auth: String,
                @r_2("skip") skip: Int?,
                @r_2("limit") limit: Int?,
                @r_2("filter") filter: String?
        ): b<g0>
    }

    /**
     * A null id is sent as -1 rather than dropping the parameter.
     */
    override fun getCommunityGroup(authenticationModel: MultiAuthProvider, id: Int?): b<g0> {
        return service.getCommunityGroup(
                auth = authenticationModel.auth0AuthenticationModel.authenticationString,
                groupId = id ?: -1
        )
    }

    /**
     * The group id travels only in the communityGroupId parameter; the body carries just the
     * invitee uuid.
     */
    override fun createInvitation(authenticationModel: MultiAuthProvider, invitation: CommunityGroupInvitationDto?): b<g0> {
        return service.createInvitation(
                auth = authenticationModel.auth0AuthenticationModel.authenticationString,
                groupId = invitation?.groupId ?: -1,
                invitation = CommunityGroupInvitationDto(
                        groupId = -1,
                        memberUuid = invitation?.memberUuid ?: ""
                )
        )
    }

    override fun updateCommunityGroup(authenticationModel: MultiAuthProvider, group: CommunityGroup?): b<g0> {
        return service.updateCommunityGroup(
                auth = authenticationModel.auth0AuthenticationModel.authenticationString,
                groupId = group?.id ?: -1,
                group = group ?: CommunityGroup()
        )
    }

    override fun createCommunityGroup(authenticationModel: MultiAuthProvider, group: CommunityGroup?): b<g0> {
        // Clears the id on the caller's own object before sending, so the body never carries an
        // id; the caller sees null afterwards.
        group?.id = null
        return service.createCommunityGroup(
                auth = authenticationModel.auth0AuthenticationModel.authenticationString,
                group = group ?: CommunityGroup()
        )
    }


    /**
     * Only skip and limit are taken from the query; its other fields are not sent. The filter goes
     * out as its JSON text.
     */
    override fun listCommunityGroups(authenticationModel: MultiAuthProvider, query: CommunityGroupQuery?, filter: CommunityFilterDto?): b<g0> {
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
