/*
 * Submits feedback by packing name, email, subject and body into a request DTO. It posts that DTO
 * as JSON to a URL resolved from the request path and the feedback service endpoint. The Call is
 * returned unexecuted, so the caller decides whether to execute or enqueue it.
 */
package api.feedback

import api.client.BaseApiClient
import app.environment.ServiceEndpoint
import app.environment.UrlResolver
import com.fasterxml.jackson.databind.ObjectMapper
import com.branera.core.retrofit.feedback.FeedbackService
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Url

class FeedbackApi(service: FeedbackApi.FeedbackRetrofitService, objectMapper: ObjectMapper, urlProvider: UrlResolver) :
        BaseApiClient<FeedbackApi.FeedbackRetrofitService>(service, objectMapper, urlProvider),
        FeedbackService {

    companion object {
        const val createRequestPath = "/api/v2/requests.json"
    }

    override fun submitFeedback(name: String, email: String, subject: String, body: String): Call<ResponseBody> {
        val dto = FeedbackService.FeedbackRequestDTO
                .generateRequestWith(name, email, subject, body)
        return service.createRequest(urlProvider.resolveUrl(ServiceEndpoint.ZendeskService, createRequestPath), dto)
    }

    interface FeedbackRetrofitService {

        /**
         * Content-Type is fixed here, and Retrofit's configured converter turns the DTO into the
         * request body.
         */
        @POST
        @Headers("Content-Type: application/json")
        fun createRequest(@Url path: String, @Body request: FeedbackService.FeedbackRequestDTO): Call<ResponseBody>
    }
}
