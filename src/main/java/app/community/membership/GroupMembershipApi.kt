package app.community.membership

import com.branera.core.model.auth.MultiAuthProvider
import o.g0

/**
 * Every method accepts a null group id, so an implementation must choose the value sent in its
 * place.
 */
interface GroupMembershipApi {

	fun leaveGroup(authenticationModel: MultiAuthProvider, communityGroupId: Int?): r.b<g0>
	fun joinGroup(authenticationModel: MultiAuthProvider, communityGroupId: Int?): r.b<g0>
	fun cancelSubscription(authenticationModel: MultiAuthProvider, communityGroupId: Int?): r.b<g0>
	fun fetchGroupMembers(authenticationModel: MultiAuthProvider, communityGroupId: Int?): r.b<g0>
	fun fetchMemberGroups(authenticationModel: MultiAuthProvider, communityGroupId: Int?): r.b<g0>

}
