/*
 * Posts a course syllabus request through the nested SyllabusRetrofit interface and exposes that
 * call as the SyllabusService implementation.
 */
package app.api.syllabus

import api.client.BaseApiClient
import app.environment.UrlResolver
import h.d.b.navigation.ContentIdParser
import com.fasterxml.jackson.databind.ObjectMapper
import com.branera.core.model.auth.MultiAuthProvider
import com.branera.branera.model.Content
import com.branera.branera.retrofit.syllabus.SyllabusService
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST

/**
 * Implementation of the syllabus contract
 */
class SyllabusApi(service: SyllabusApi.SyllabusRetrofit, objectMapper: ObjectMapper, urlProvider: UrlResolver)
    : BaseApiClient<SyllabusApi.SyllabusRetrofit>(service, objectMapper, urlProvider), SyllabusService {


    override fun fetchSyllabus(authenticationModel: MultiAuthProvider, content: Content?)
            : Call<ResponseBody> {
        // Only the Auth0 token is sent, prefixed with Bearer in the Authorization header. The
        // legacy token is not used here.
        return service.postSyllabus(
                "Bearer " + authenticationModel.auth0AuthenticationModel.authenticationString,
                SyllabusService.CourseSyllabusRequest(ContentIdParser.parseCourseNumber(content).toString()))
    }

    /**
     * Network Interface
     */
    interface SyllabusRetrofit {

        /**
         * The path is relative to the Retrofit base URL. The request object, which carries the
         * course number parsed from content, is written by the Retrofit converter as the body.
         */
        @POST("v2/course/syllabus")
        fun postSyllabus(@Header("Authorization") authorization: String,
                         @Body courseSyllabusRequest: SyllabusService.CourseSyllabusRequest): Call<ResponseBody>
    }
}
