package app.activity

import api.client.BaseApiClient
import app.environment.ServiceEndpoint
import app.environment.UrlResolver
import com.fasterxml.jackson.databind.ObjectMapper
import com.branera.core.model.auth.MultiAuthProvider
import com.branera.branera.model.activity.UserActivity
import o.ResponseBody
import r.Call
import r.x.Body
import r.x.GET
import r.x.Header
import r.x.POST
import r.x.Query
import r.x.Url

class ActivityRepository(
    service: ActivityService,
    objectMapper: ObjectMapper,
    urlProvider: UrlResolver
) : BaseApiClient<ActivityService>(service, objectMapper, urlProvider),
    ActivityTracker {
    /**
     * Always sends force=true.
     */
    override fun getCourseProgress(authenticationModel: MultiAuthProvider): Call<ResponseBody> {
        val url = urlProvider.resolveUrl(ServiceEndpoint.ActivityService, getActivityProgressForCoursePath)
        return service.fetchCourseProgress(
            url,
            authenticationModel.auth0AuthenticationModel.authenticationString,
            true
        )
    }

    /**
     * A null activity, verb or noun still posts a statement, with those fields null in the body.
     */
    override fun sendActivity(
        authenticationModel: MultiAuthProvider,
        activity: UserActivity?
    ): Call<ResponseBody> {
        val url = urlProvider.resolveUrl(ServiceEndpoint.ActivityService, sendActivityPath)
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
        private const val getActivityProgressForCoursePath = "/videoProgress/courses"
    }
}
