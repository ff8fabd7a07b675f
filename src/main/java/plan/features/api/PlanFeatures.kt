/*
 * Implements PlanFeaturesApi on BaseApiClient: fetchFeatures asks the UrlResolver for the full URL
 * of the plan-features endpoint with the /features path, then passes that URL to a Retrofit
 * service whose single GET method takes its URL at call time through @Url.
 */
package plan.features.api

import api.client.BaseApiClient
import app.environment.ServiceEndpoint
import app.environment.UrlResolver
import com.fasterxml.jackson.databind.ObjectMapper
import com.branera.core.model.auth.MultiAuthProvider
import okhttp3.ResponseBody
import retrofit2.http.GET
import retrofit2.http.Url

class PlanFeatures(
    service: PlanFeaturesService,
    objectMapper: ObjectMapper,
    urlProvider: UrlResolver
) :
    BaseApiClient<PlanFeatures.PlanFeaturesService>(
        service,
        objectMapper,
        urlProvider
    ), PlanFeaturesApi {
    interface PlanFeaturesService {
        // Requests the full URL passed in.
        @GET
        fun fetchFeaturesByPath(@Url path: String): retrofit2.Call<ResponseBody>
    }

    /**
     * Returns the Retrofit call unexecuted, so the caller runs it with execute or enqueue.
     */
    override fun fetchFeatures(authenticationModel: MultiAuthProvider): retrofit2.Call<ResponseBody> {
        return service.fetchFeaturesByPath(
            urlProvider.resolveUrl(
                ServiceEndpoint.PlanFeaturesService,
                planFeaturesPath
            )
        )
    }

    companion object {
        const val planFeaturesPath = "/features"
    }
}
