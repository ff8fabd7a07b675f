/*
 * Implements the thread API by building Retrofit calls on the service held through BaseApiClient,
 * with the Auth0 authentication string as the Authorization header. fetchThreads takes only
 * communityGroupId from the filter and always sends the fixed DEFAULT_LIMIT. createThread and
 * updateThread take path ids from the thread and send the thread as the body. A null thread
 * becomes an empty CommunityThread with -1 ids.
 */
package app.community.threads

import app.environment.UrlResolver
import app.community.CommunityType
import api.client.BaseApiClient
import com.fasterxml.jackson.databind.ObjectMapper
import com.branera.core.model.auth.MultiAuthProvider
import com.branera.branera.model.community.CommunityThread
import okhttp3.ResponseBody
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

class CommunityThreadClient(
		service: CommunityThreadService,
		objectMapper: ObjectMapper,
		urlProvider: UrlResolver
) : BaseApiClient<CommunityThreadClient.CommunityThreadService>(service, objectMapper, urlProvider),
		CommunityThreadApi {

	// A missing id is sent as -1
	override fun fetchThreads(authenticationModel: MultiAuthProvider, threadFilter: CommunityThreadApi.ThreadFilter?) =
			service.fetchThreads(
					authenticationModel.auth0AuthenticationModel.authenticationString,
					threadFilter?.communityGroupId ?: -1,
					DEFAULT_LIMIT
			)

	// Without a thread an empty one is sent
	override fun createThread(authenticationModel: MultiAuthProvider, thread: CommunityThread?) =
			thread?.let {
				// The group id comes from the thread, and the same thread object is serialized as
				// the body.
				service.createThread(
						authenticationModel.auth0AuthenticationModel.authenticationString,
						it.communityGroupId ?: -1,
						thread
				)
			} ?: run {
				service.createThread(
						authenticationModel.auth0AuthenticationModel.authenticationString,
						-1,
						CommunityThread()
				)
			}

	/**
	 * This sends a PATCH with both ids taken from the thread. For example, communityGroupId 4 with
	 * a null id gives the group segment "4" and the thread segment "-1".
	 */
	override fun updateThread(authenticationModel: MultiAuthProvider, thread: CommunityThread?) =
			thread?.let {
				service.updateThread(
						authenticationModel.auth0AuthenticationModel.authenticationString,
						it.communityGroupId ?: -1,
						it.id ?: -1,
						thread
				)
			} ?: run {
				// A null thread still sends a PATCH, with both path ids -1 and an empty body.
				service.updateThread(
						authenticationModel.auth0AuthenticationModel.authenticationString,
						-1,
						-1,
						CommunityThread()
				)
			}


	interface CommunityThreadService {

		/**
		 * The query parameters are always present: communityGroupId (-1 when missing) and limit.
		 */
		@GET(CommunityType.BASE_PATH + "/" + CommunityType.THREAD_PATH)
		fun fetchThreads(
				@Header("Authorization") authenticationString: String,
				@Query("communityGroupId") communityGroupId: Int,
				@Query("limit") limit: Int
		): retrofit2.Call<ResponseBody>

		@POST(CommunityType.BASE_PATH + "/" + CommunityType.GROUP_PATH + "/{communityGroupId}/" + CommunityType.THREAD_PATH)
		fun createThread(
				@Header("Authorization") authenticationString: String,
				@Path("communityGroupId") communityGroupId: Int,
				@retrofit2.http.Body thread: CommunityThread
		): retrofit2.Call<ResponseBody>

		@PATCH(CommunityType.BASE_PATH + "/" + CommunityType.GROUP_PATH + "/{communityGroupId}/" + CommunityType.THREAD_PATH + "/{threadId}")
		fun updateThread(
				@Header("Authorization") authenticationString: String,
				@Path("communityGroupId") communityGroupId: Int,
				@Path("threadId") threadId: Int,
				@retrofit2.http.Body thread: CommunityThread
		): retrofit2.Call<ResponseBody>

	}

	private companion object {

		/**
		 * This value is sent as the limit on every fetch, whatever limit the filter holds.
		 */
		const val DEFAULT_LIMIT = 100000
	}

}
