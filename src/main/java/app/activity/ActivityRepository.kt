/*
 * Sends user activity statements to the activity service and fetches course progress from it over
 * HTTP, through a Retrofit interface. Each call resolves an absolute URL from the activity service
 * endpoint plus a relative path. It passes the authentication string of the provider's auth0 model
 * as the Authorization header. It returns a Retrofit Call that has not run yet, so the caller
 * decides when and how to execute it.
 */
package app.activity

import api.client.BaseApiClient
import app.environment.ServiceEndpoint
import app.environment.UrlResolver
import com.fasterxml.jackson.databind.ObjectMapper
import com.branera.core.model.auth.MultiAuthProvider
import com.branera.branera.model.activity.UserActivity
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.Url

class ActivityRepository(
    service: ActivityService,
    objectMapper: ObjectMapper,
    urlProvider: UrlResolver
) : BaseApiClient<ActivityRepository.ActivityService>(service, objectMapper, urlProvider),
    ActivityTracker {
    override fun getCourseProgress(authenticationModel: MultiAuthProvider): Call<ResponseBody> {
        val url = urlProvider.resolveUrl(ServiceEndpoint.ActivityService, getActivityProgressForCoursePath)
        // The force query is always sent as true, and the response body comes back raw for the
        // caller to parse.
        return service.fetchCourseProgress(
            url,
            authenticationModel.auth0AuthenticationModel.authenticationString,
            true
        )
    }

    override fun sendActivity(
        authenticationModel: MultiAuthProvider,
        activity: UserActivity?
    ): Call<ResponseBody> {
        val url = urlProvider.resolveUrl(ServiceEndpoint.ActivityService, sendActivityPath)
        // Activity may be null; the safe calls then make every DTO field null, and a body with
        // null verb, noun and remote_noun is still posted.
        return service.postStatement(
            url,
            authenticationModel.auth0AuthenticationModel.authenticationString,
            ActivityTracker.ActivityDto(
                activity?.verb?.verbText,
                activity?.noun?.nounText,
                activity?.remoteId
            )
        )
    }

    interface ActivityService {
        @GET
        fun fetchCourseProgress(
            @Url url: String,
            @Header("Authorization") authToken: String,
            @Query("force") force: Boolean
        ): Call<ResponseBody>

        @POST
        fun postStatement(
            @Url url: String,
            @Header("Authorization") authToken: String,
            @Body activityDto: ActivityTracker.ActivityDto
        ): Call<ResponseBody>
    }

    companion object {
        // PATHS //
        private const val sendActivityPath = "/statements"
        /**
         * Both paths are appended to the base that UrlResolver gives for
         * ServiceEndpoint.ActivityService.
         */
        private const val getActivityProgressForCoursePath = "/videoProgress/courses"
    }
}
