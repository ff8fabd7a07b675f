/*
 * Declares the community-group membership operations; each takes an auth provider and a nullable
 * group id and returns an unexecuted Retrofit call whose raw response body the caller must run and
 * read.
 */
package app.community.membership

import com.branera.core.model.auth.MultiAuthProvider
import okhttp3.ResponseBody

interface GroupMembershipApi {

	fun leaveGroup(authenticationModel: MultiAuthProvider, communityGroupId: Int?): retrofit2.Call<ResponseBody>
	fun joinGroup(authenticationModel: MultiAuthProvider, communityGroupId: Int?): retrofit2.Call<ResponseBody>
	fun cancelSubscription(authenticationModel: MultiAuthProvider, communityGroupId: Int?): retrofit2.Call<ResponseBody>
	fun fetchGroupMembers(authenticationModel: MultiAuthProvider, communityGroupId: Int?): retrofit2.Call<ResponseBody>
	fun fetchMemberGroups(authenticationModel: MultiAuthProvider, communityGroupId: Int?): retrofit2.Call<ResponseBody>

}
