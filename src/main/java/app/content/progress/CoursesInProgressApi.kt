/*
 * Fetches the courses the signed-in user has started, from the BraneRaAPI endpoint.
 * getCoursesInProgress resolves the fixed path and adds the auth0 token as a bearer Authorization
 * header. It returns the Retrofit Call unexecuted, and the caller both runs it and parses the
 * body.
 */
package app.content.progress

import api.client.BaseApiClient
import app.environment.ServiceEndpoint
import app.environment.UrlResolver
import com.fasterxml.jackson.databind.ObjectMapper
import com.branera.core.model.auth.MultiAuthProvider
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Url

class CoursesInProgressApi(
    progressService: CoursesInProgressService,
    mapper: ObjectMapper,
    urlResolver: UrlResolver
) : BaseApiClient<CoursesInProgressApi.CoursesInProgressService>(progressService, mapper, urlResolver),
    CoursesInProgressSource {

    /**
     * Sends the auth0 token as a bearer Authorization header, as the syllabus request does.
     */
    override fun getCoursesInProgress(authenticationModel: MultiAuthProvider): Call<ResponseBody> {
        return service.fetchCoursesInProgress(
            urlProvider.resolveUrl(ServiceEndpoint.BraneRaAPI, coursesInProgressPath),
            "Bearer " + authenticationModel.auth0AuthenticationModel.authenticationString
        )
    }

    interface CoursesInProgressService {
        @GET
        fun fetchCoursesInProgress(
            @Url url: String,
            @Header("Authorization") authorization: String
        ): Call<ResponseBody>
    }

    companion object {
        /**
         * This path has no leading slash, unlike the exam paths, and is resolved against
         * BraneRaAPI.
         */
        const val coursesInProgressPath = "v2/course/in_progress"
    }
}
