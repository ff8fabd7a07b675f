package app.community.membership

import app.environment.UrlResolver
import api.client.BaseApiClient
import com.fasterxml.jackson.databind.ObjectMapper
import com.branera.core.model.auth.MultiAuthProvider
import o.g0
import r.x.f_2
import r.x.i_2
import r.x.m_2
import r.x.q_2

/**
 * Every call forwards the Auth0 authentication string from the provider as the Authorization value
 * and replaces a null group id with -1, so the service never receives null.
 */
class GroupMembershipClient(
		service: GroupMembershipService,
		objectMapper: ObjectMapper,
		urlProvider: UrlResolver
) : BaseApiClient<GroupMembershipClient.GroupMembershipService>(service, objectMapper, urlProvider),
		GroupMembershipApi {

	// A missing id is sent as -1
	override fun fetchMemberGroups(authenticationModel: MultiAuthProvider, communityGroupId: Int?) =
			service.fetchMemberGroups(
					authenticationModel.auth0AuthenticationModel.authenticationString,
					communityGroupId ?: -1
			)

	/**
	 * Same -1 fallback as fetchMemberGroups; the id goes out under the name communityGroupId.
	 */
	override fun fetchGroupMembers(authenticationModel: MultiAuthProvider, communityGroupId: Int?) =
			service.fetchGroupMembers(
					authenticationModel.auth0AuthenticationModel.authenticationString,
					communityGroupId ?: -1
			)

	override fun cancelSubscription(authenticationModel: MultiAuthProvider, communityGroupId: Int?) =
			service.cancelSubscription(
					authenticationModel.auth0AuthenticationModel.authenticationString,
					communityGroupId ?: -1
			)

	override fun joinGroup(authenticationModel: MultiAuthProvider, communityGroupId: Int?) =
			service.joinCommunityGroup(
					authenticationModel.auth0AuthenticationModel.authenticationString,
					communityGroupId ?: -1
			)

	override fun leaveGroup(authenticationModel: MultiAuthProvider, communityGroupId: Int?) =
			service.leaveCommunityGroup(
					authenticationModel.auth0AuthenticationModel.authenticationString,
					communityGroupId ?: -1
			)


	/**
	 * Each method takes the Authorization value first and a non-null Int id, so callers must
	 * resolve a missing id before calling.
	 */
	interface GroupMembershipService {

		@f_2
		fun fetchMemberGroups(
				@i_2("Authorization") authenticationString: String,
				@q_2("memberId") memberId: Int
		): r.b<g0>

		@f_2
		fun fetchGroupMembers(
				@i_2("Authorization") authenticationString: String,
				@q_2("communityGroupId") communityGroupId: Int
		): r.b<g0>

		@r.x.b
		fun cancelSubscription(
				@i_2("Authorization") authenticationString: String,
				@q_2("subscriptionId") subscriptionId: Int
		): r.b<g0>

		@m_2
		fun joinCommunityGroup(
				@i_2("Authorization") authenticationString: String,
				@q_2("communityGroupId") communityGroupId: Int
		): r.b<g0>

		@r.x.b
		fun leaveCommunityGroup(
				@i_2("Authorization") authenticationString: String,
				@q_2("communityGroupId") communityGroupId: Int
		): r.b<g0>

	}

}
