/*
 * Posts one video stat for an authenticated user and returns an unexecuted Retrofit call.
 */
package api.client.stats

import com.branera.core.model.auth.MultiAuthProvider
import com.branera.core.model.stats.VideoStat
import okhttp3.ResponseBody
import retrofit2.Call

interface VideoStatRecorder {
    fun recordVideoStat(authenticationModel: MultiAuthProvider, videoStat: VideoStat?): Call<ResponseBody>
}
