package app.api.video

import app.sync.command.SyncResponse
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import com.branera.core.model.auth.MultiAuthProvider
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Streaming
import video.source.VideoSource

/**
 * Contract for the video service that allows a container to get metadata of videos
 * as well as the streaming url and subtitles
 */
interface VideoContract {
    /**
     * Returns the download address and the caption address for the video.
     */
    fun getVideoDownload(authenticationModel: MultiAuthProvider, videoId: String): Call<VideoUrlDto>

    @Streaming
    fun getVideoByUrl(pathToVideo: String): Call<ResponseBody>

    /**
     * The data is sent Base64-encoded JSON, not as separate form fields.
     */
    fun markVideoCompleted(authenticationModel: MultiAuthProvider, completeData: VideoCompleteDataModel?):
            Call<VideoCompleteResponse>

    fun getVideoStream(authenticationModel: MultiAuthProvider, videoId: String): Call<VideoUrlDto>

    /**
     * Video url and subtitle url to be returned by the video urls
     */
    data class VideoUrlDto(
        @get:JsonProperty("url")
        override val videoUrl: String? = null,
        @get:JsonProperty("transcript_caption_url")
        override val subtitleUrl: String? = null) : VideoSource

    /**
     * The data to be sent to confirm that the video has been completed
     */
    data class VideoCompleteDataModel(
        @get:JsonProperty("type") val type: String? = null,
        @get:JsonProperty("id") val id: String? = null,
        @get:JsonProperty("section_id") val sectionId: String? = null,
        @get:JsonProperty("course_id") val courseId: String? = null,
        @get:JsonProperty("completed") val completed: Boolean = false
    )

    /**
     * Represents a response for a video submission completion
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    data class VideoCompleteResponse(
        @get:JsonProperty("success")
        override val responseEntity: Boolean? = null,
        @get:JsonProperty("error")
        override val error: String? = null) : SyncResponse<Boolean>
}
