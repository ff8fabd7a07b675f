/*
 * Wraps the video endpoints: fetching stream or download URLs for a video id, fetching video bytes
 * from a full URL, and reporting completion. Each method forwards to the nested
 * VideoRetrofitService. Authenticated calls pass the Auth0 token in the v2 header and the legacy
 * token as the access_token form field. Replies are deserialized into the VideoContract types.
 */
package app.api.video

import api.client.BaseApiClient
import app.environment.UrlResolver
import app.util.AppUtils
import com.fasterxml.jackson.databind.ObjectMapper
import com.branera.core.model.auth.MultiAuthProvider
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Streaming
import retrofit2.http.Url

/**
 * Implementation of the video service
 */
class VideoApi(service: VideoApi.VideoRetrofitService, objectMapper: ObjectMapper, urlProvider: UrlResolver)
    : BaseApiClient<VideoApi.VideoRetrofitService>(service, objectMapper, urlProvider), VideoContract {

    override fun getVideoDownload(authenticationModel: MultiAuthProvider, videoId: String): Call<VideoContract.VideoUrlDto> {
        return service.getVideoDownload(
            authenticationModel.auth0AuthenticationModel.authenticationString,
            authenticationModel.legacyAuthenticationModel.authenticationString,
            videoId)
    }

    override fun getVideoByUrl(pathToVideo: String): Call<ResponseBody> {
        return service.getVideoByUrl(pathToVideo)
    }

    override fun markVideoCompleted(authenticationModel: MultiAuthProvider,
                                    completeData: VideoContract.VideoCompleteDataModel?): Call<VideoContract.VideoCompleteResponse> {
        // serializeToJson turns the completion model into a string, which is then Base64-encoded
        // and sent as the single data form field instead of as separate fields.
        return service.markVideoCompleted(
            authenticationModel.auth0AuthenticationModel.authenticationString,
            authenticationModel.legacyAuthenticationModel.authenticationString,
            AppUtils.encodeBase64(serializeToJson(completeData))
        )
    }

    override fun getVideoStream(authenticationModel: MultiAuthProvider, videoId: String): Call<VideoContract.VideoUrlDto> {
        return service.getVideoStream(
            authenticationModel.auth0AuthenticationModel.authenticationString,
            authenticationModel.legacyAuthenticationModel.authenticationString,
            videoId)
    }

    /**
     * Network Interface
     */
    interface VideoRetrofitService {

        @GET
        @Streaming
        fun getVideoByUrl(@Url pathToVideo: String): Call<ResponseBody>

        /**
         * This has the same form as getVideoDownload except for the path. videoId is substituted
         * into the path and is not sent in the body.
         */
        @FormUrlEncoded
        @POST("mobile/video_stream/id/{videoId}")
        fun getVideoStream(@Header("v2") auth0Token: String,
                           @Field("access_token") legacyToken: String,
                           @Path("videoId") videoId: String): Call<VideoContract.VideoUrlDto>

        @FormUrlEncoded
        @POST("mobile/mark_completion_status")
        fun markVideoCompleted(@Header("v2") auth0Token: String,
                               @Field("access_token") legacyToken: String,
                               @Field("data") videoCompleteData: String): Call<VideoContract.VideoCompleteResponse>

        /**
         * The reply is deserialized into VideoUrlDto, with url as the video URL and
         * transcript_caption_url as the subtitle URL.
         */
        @FormUrlEncoded
        @POST("mobile/video_download/id/{videoId}")
        fun getVideoDownload(@Header("v2") auth0Token: String,
                             @Field("access_token") legacyToken: String,
                             @Path("videoId") videoId: String): Call<VideoContract.VideoUrlDto>
    }
}
