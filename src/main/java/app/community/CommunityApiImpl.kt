/*
 * Implements CommunityApi by mapping each call onto a Retrofit endpoint declared in
 * CommunityRetrofitService, through the service held by BaseApiClient. Every request takes its
 * Authorization header from the provider's auth0AuthenticationModel.authenticationString. Nullable
 * inputs are replaced before the call: -1 for a missing id, an empty string for missing query
 * text, and an empty CommunityMessage for a missing body. No request is sent here; the caller must
 * execute or enqueue the returned Call and parse its body.
 */
package app.community

import api.client.BaseApiClient
import app.environment.UrlResolver
import com.fasterxml.jackson.databind.ObjectMapper
import com.branera.core.model.auth.MultiAuthProvider
import com.branera.branera.model.community.CommunityMessage
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.Path

class CommunityApiImpl(service: CommunityRetrofitService, objectMapper: ObjectMapper, urlProvider: UrlResolver)
    : BaseApiClient<CommunityApiImpl.CommunityRetrofitService>(service, objectMapper, urlProvider), CommunityApi {

    //----------------------------------------------------------------------------------------------
    override fun listMessages(
        authenticationModel: MultiAuthProvider,
        queryParams: CommunityApi.QueryParams?
    ): Call<ResponseBody> {
        // The whole filter string from QueryParams.toString becomes the {query} path segment. A
        // null queryParams sends an empty segment.
        return service.searchMessages(
            authenticationModel.auth0AuthenticationModel.authenticationString,
            queryParams?.toString() ?: ""
        )

    }

    //----------------------------------------------------------------------------------------------
    override fun deleteMessage(
        authenticationModel: MultiAuthProvider,
        messageId: Int?
    ): Call<ResponseBody> {
        // A null id becomes -1 in the path, so the call is still built rather than failing here.
        return service.deleteMessage(authenticationModel.auth0AuthenticationModel.authenticationString, messageId ?: -1)
    }

    //----------------------------------------------------------------------------------------------
    override fun createMessage(
        authenticationModel: MultiAuthProvider,
        message: CommunityMessage?
    ): Call<ResponseBody> {
        // The thread id in the path comes from the message itself. A null message or a null
        // threadId gives -1, and a null message also posts an empty CommunityMessage() as the
        // body.
        return message?.let {
            service.createMessage(
                authenticationModel.auth0AuthenticationModel.authenticationString,
                it.threadId ?: -1, it
            )
        } ?: run {
            service.createMessage(
                authenticationModel.auth0AuthenticationModel.authenticationString,
                -1, CommunityMessage()
            )
        }
    }

    //----------------------------------------------------------------------------------------------
    override fun getThreadMessages(
        authenticationModel: MultiAuthProvider,
        threadId: Int?
    ): Call<ResponseBody> {
        // A null threadId becomes -1 in the path.
        return service.getThreadMessages(
            authenticationModel.auth0AuthenticationModel.authenticationString,
            threadId ?: -1
        )
    }

    //----------------------------------------------------------------------------------------------
    override fun updateMessage(
        authenticationModel: MultiAuthProvider,
        message: CommunityMessage?
    ): Call<ResponseBody> {
        // Targets the message by its own id. As in createMessage, a null message falls back to -1
        // and an empty body.
        return message?.let {
            service.updateMessage(
                authenticationModel.auth0AuthenticationModel.authenticationString,
                it.id ?: -1, it
            )
        } ?: run {
            service.updateMessage(
                authenticationModel.auth0AuthenticationModel.authenticationString,
                -1, CommunityMessage()
            )
        }
    }

    //----------------------------------------------------------------------------------------------
    /**
     * Retrofit2 service object used to interact with the REST endpoint.
     *
     *
     */
    interface CommunityRetrofitService {
        /**
         * Annotation arguments must be compile-time constants, so the CommunityType path pieces
         * are joined at compile time. Messages are created and listed per thread under the thread
         * path, while search, update and delete address the message path directly.
         */
        @GET(CommunityType.Companion.BASE_PATH + "/" + CommunityType.Companion.MESSAGE_PATH + "/{query}")
        fun searchMessages(
            @Header("Authorization") authString: String,
            @Path("query") queryString: String
        ): Call<ResponseBody>

        @retrofit2.http.POST(CommunityType.Companion.BASE_PATH + "/" + CommunityType.Companion.THREAD_PATH + "/{threadId}/" + CommunityType.Companion.MESSAGE_PATH)
        fun createMessage(
            @Header("Authorization") authString: String,
            @Path("threadId") threadId: Int,
            @Body message: CommunityMessage
        ): Call<ResponseBody>

        @GET(CommunityType.Companion.BASE_PATH + "/" + CommunityType.Companion.THREAD_PATH + "/{threadId}/" + CommunityType.Companion.MESSAGE_PATH)
        fun getThreadMessages(
            @Header("Authorization") authString: String,
            @Path("threadId") threadId: Int
        ): Call<ResponseBody>

        @retrofit2.http.PATCH(CommunityType.Companion.BASE_PATH + "/" + CommunityType.Companion.MESSAGE_PATH + "/{messageId}")
        fun updateMessage(
            @Header("Authorization") authString: String,
            @Path("messageId") messageId: Int,
            @Body message: CommunityMessage
        ): Call<ResponseBody>

        @DELETE(CommunityType.Companion.BASE_PATH + "/" + CommunityType.Companion.MESSAGE_PATH + "/{messageId}")
        fun deleteMessage(
            @Header("Authorization") authString: String,
            @Path("messageId") messageId: Int
        ): Call<ResponseBody>
    }
}
