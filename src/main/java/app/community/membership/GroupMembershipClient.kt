/*
 * Implements the membership API by turning each call into a request on the Retrofit service
 * interface held through BaseApiClient. Every method takes the Auth0 authentication string for the
 * Authorization header and replaces a null id with -1 before building the path. The methods only
 * build calls. The caller executes or enqueues them, and the client keeps no state of its own
 * between calls.
 */
package app.community.membership

import app.environment.UrlResolver
import app.community.CommunityType
import app.membership.MemberType
import api.client.BaseApiClient
import com.fasterxml.jackson.databind.ObjectMapper
import com.branera.core.model.auth.MultiAuthProvider
import okhttp3.ResponseBody
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path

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
	 * Reads the group's subscription list; for example, id 7 fills the {communityGroupId} segment
	 * with "7".
	 */
	override fun fetchGroupMembers(authenticationModel: MultiAuthProvider, communityGroupId: Int?) =
			service.fetchGroupMembers(
					authenticationModel.auth0AuthenticationModel.authenticationString,
					communityGroupId ?: -1
			)

	/**
	 * The id given here fills {subscriptionId} in the DELETE path, not a group segment.
	 */
	override fun cancelSubscription(authenticationModel: MultiAuthProvider, communityGroupId: Int?) =
			service.cancelSubscription(
					authenticationModel.auth0AuthenticationModel.authenticationString,
					communityGroupId ?: -1
			)

	/**
	 * Joining is a POST to the same group subscription path that fetchGroupMembers reads and
	 * leaveGroup deletes.
	 */
	override fun joinGroup(authenticationModel: MultiAuthProvider, communityGroupId: Int?) =
			service.joinCommunityGroup(
					authenticationModel.auth0AuthenticationModel.authenticationString,
					communityGroupId ?: -1
			)

	/**
	 * A null id still sends the DELETE, with -1 as the group segment of the path.
	 */
	override fun leaveGroup(authenticationModel: MultiAuthProvider, communityGroupId: Int?) =
			service.leaveCommunityGroup(
					authenticationModel.auth0AuthenticationModel.authenticationString,
					communityGroupId ?: -1
			)


	interface GroupMembershipService {

		// The value passed in by fetchMemberGroups fills {memberId} under the member path.
		@GET(MemberType.MEMBER_PATH + "/{memberId}/" + CommunityType.SUBSCRIPTION_PATH)
		fun fetchMemberGroups(
				@Header("Authorization") authenticationString: String,
				@Path("memberId") memberId: Int
		): retrofit2.Call<ResponseBody>

		@GET(CommunityType.BASE_PATH + "/" + CommunityType.GROUP_PATH + "/{communityGroupId}/" + CommunityType.SUBSCRIPTION_PATH)
		fun fetchGroupMembers(
				@Header("Authorization") authenticationString: String,
				@Path("communityGroupId") communityGroupId: Int
		): retrofit2.Call<ResponseBody>

		// The subscription id sits directly under the subscription path, with no group segment.
		@retrofit2.http.DELETE(CommunityType.BASE_PATH + "/" + CommunityType.SUBSCRIPTION_PATH + "/{subscriptionId}")
		fun cancelSubscription(
				@Header("Authorization") authenticationString: String,
				@Path("subscriptionId") subscriptionId: Int
		): retrofit2.Call<ResponseBody>

		@POST(CommunityType.BASE_PATH + "/" + CommunityType.GROUP_PATH + "/{communityGroupId}/" + CommunityType.SUBSCRIPTION_PATH)
		fun joinCommunityGroup(
				@Header("Authorization") authenticationString: String,
				@Path("communityGroupId") communityGroupId: Int
		): retrofit2.Call<ResponseBody>

		// This uses the same path as joinCommunityGroup; only the HTTP method differs.
		@retrofit2.http.DELETE(CommunityType.BASE_PATH + "/" + CommunityType.GROUP_PATH + "/{communityGroupId}/" + CommunityType.SUBSCRIPTION_PATH)
		fun leaveCommunityGroup(
				@Header("Authorization") authenticationString: String,
				@Path("communityGroupId") communityGroupId: Int
		): retrofit2.Call<ResponseBody>

	}

}
