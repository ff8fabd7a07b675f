/*
 * Sends video stats to the stats service over Retrofit. recordVideoStat prefixes the stat's video
 * id with platform and mode, then resolves the full record URL. It returns the Call from StatsApi,
 * which the caller must execute or enqueue.
 */
package api.client.stats

import api.client.BaseApiClient
import app.environment.ServiceEndpoint
import app.environment.UrlResolver
import com.fasterxml.jackson.databind.ObjectMapper
import com.branera.core.model.auth.MultiAuthProvider
import com.branera.core.model.stats.VideoStat
import okhttp3.ResponseBody
import org.joda.time.DateTime
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Url

class VideoStatRepository(
    service: StatsApi,
    objectMapper: ObjectMapper,
    urlProvider: UrlResolver
) : BaseApiClient<VideoStatRepository.StatsApi>(service, objectMapper, urlProvider),
    VideoStatRecorder {

    companion object {
        const val postVideoStatPath = "/record"
    }

    override fun recordVideoStat(authenticationModel: MultiAuthProvider, videoStat: VideoStat?): Call<ResponseBody> {
        // For example, offline true with id abc gives mobile.android.offline.abc. The stat passed
        // in is changed in place.
        val videoId = "mobile.android.${if(videoStat?.offline==true) "offline." else "online."}${videoStat?.videoId}"
        videoStat?.videoId = videoId
        return service.postStat(
            urlProvider.resolveUrl(ServiceEndpoint.StatsService, postVideoStatPath),
            // Without a stat an empty placeholder is posted
            videoStat ?: VideoStat("", "", DateTime.now(), 0, "", 0L, 0L, "", "", "", false, false)
        )
    }

    interface StatsApi {
        @POST
        fun postStat(@Url path: String, @Body videoStat: VideoStat): Call<ResponseBody>
    }
}
