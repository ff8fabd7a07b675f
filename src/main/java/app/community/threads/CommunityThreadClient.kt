package app.community.threads

import app.environment.UrlResolver
import api.client.BaseApiClient
import com.fasterxml.jackson.databind.ObjectMapper
import com.branera.core.model.auth.MultiAuthProvider
import com.branera.branera.model.community.CommunityThread
import o.g0
import r.x.f_2
import r.x.i_2
import r.x.l_2
import r.x.m_2
import r.x.q_2
import r.x.r_2

/**
 * fetchThreads reads only communityGroupId from the filter; the limit sent is always
 * DEFAULT_LIMIT.
 */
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
				// The caller's thread is sent unchanged as the body; only the group id falls back
				// to -1.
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
	 * A null thread sends -1 for both ids and an empty CommunityThread; a thread with only a null
	 * group id or id sends -1 for just that one.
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
				service.updateThread(
						authenticationModel.auth0AuthenticationModel.authenticationString,
						-1,
						-1,
						CommunityThread()
				)
			}


	interface CommunityThreadService {

		@f_2
		fun fetchThreads(
				@i_2("Authorization") authenticationString: String,
				@r_2("communityGroupId") communityGroupId: Int,
				@r_2("limit") limit: Int
		): r.b<g0>

		@m_2
		fun createThread(
				@i_2("Authorization") authenticationString: String,
				@q_2("communityGroupId") communityGroupId: Int,
				@r.x.a thread: CommunityThread
		): r.b<g0>

		@l_2
		fun updateThread(
				@i_2("Authorization") authenticationString: String,
				@q_2("communityGroupId") communityGroupId: Int,
				@q_2("threadId") threadId: Int,
				@r.x.a thread: CommunityThread
		): r.b<g0>

	}

	private companion object {

		/**
		 * Sent as the limit on every fetchThreads call, whatever limit the filter holds.
		 */
		const val DEFAULT_LIMIT = 100000
	}

}
