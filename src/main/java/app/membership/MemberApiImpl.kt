/*
 * Implements MemberApi on top of MemberRetrofitService and puts the auth0 authentication string in
 * the Authorization header of each request. Null inputs are turned into empty strings before the
 * call, and the returned Call is left for the caller to execute.
 */
package app.membership

import api.client.BaseApiClient
import app.environment.UrlResolver
import com.fasterxml.jackson.databind.ObjectMapper
import com.branera.core.model.auth.MultiAuthProvider
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Path
import retrofit2.http.Query

class MemberApiImpl(service: MemberRetrofitService, objectMapper: ObjectMapper, urlProvider: UrlResolver)
    : BaseApiClient<MemberApiImpl.MemberRetrofitService>(service, objectMapper, urlProvider), MemberApi {

    //----------------------------------------------------------------------------------------------
    override fun getMemberByUuid(authenticationModel: MultiAuthProvider, memberUuid: String?): Call<ResponseBody> {
        // A null UUID yields an empty {memberUuid} segment, so the request goes to MEMBER_PATH
        // followed by a trailing slash.
        return service.getMember(
            authenticationModel.auth0AuthenticationModel.authenticationString,
            memberUuid ?: ""
        )
    }

    //----------------------------------------------------------------------------------------------
    override fun searchMembers(
        authenticationModel: MultiAuthProvider,
        search: String?
    ): Call<ResponseBody> {
        // Every search asks for DEFAULT_LIMIT results. A null search is sent as an empty search
        // value rather than omitted, because Retrofit drops only null query values.
        return service.searchMembers(
            authenticationModel.auth0AuthenticationModel.authenticationString,
            search ?: "",
            DEFAULT_LIMIT
        )
    }

    //----------------------------------------------------------------------------------------------
    interface MemberRetrofitService {
        @GET(MemberType.Companion.MEMBER_PATH + "/{memberUuid}")
        fun getMember(
            @Header("Authorization") authString: String,
            @Path("memberUuid") memberUuid: String
        ): Call<ResponseBody>

        @GET(MemberType.Companion.MEMBER_PATH)
        fun searchMembers(
            @Header("Authorization") authString: String,
            @Query("search") search: String,
            @Query("limit") limit: Int
        ): Call<ResponseBody>
    }

    //----------------------------------------------------------------------------------------------
    companion object {
        /**
         * This is the fixed result count for searchMembers. For example, the search "ann" is sent
         * as search=ann&limit=100000.
         */
        const val DEFAULT_LIMIT = 100000
    }
}
