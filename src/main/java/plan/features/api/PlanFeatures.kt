package plan.features.api

import api.client.BaseApiClient
import app.environment.ServiceEndpoint
import app.environment.UrlResolver
import com.fasterxml.jackson.databind.ObjectMapper
import com.branera.core.model.auth.MultiAuthProvider
import o.g0
import r.x.f_2
import r.x.v

class PlanFeatures(
    service: PlanFeaturesService,
    objectMapper: ObjectMapper,
    urlProvider: UrlResolver
) :
    BaseApiClient<PlanFeaturesService>(
        service,
        objectMapper,
        urlProvider
    ), PlanFeaturesApi {
    interface PlanFeaturesService {
        // Requests the full URL passed in.
        @f_2
        fun fetchFeaturesByPath(@v path: String): r.b<g0>
    }

    /**
     * Resolves the full URL on each call from the PlanFeaturesService endpoint plus
     * planFeaturesPath, then passes that URL whole to the request.
     */
    override fun fetchFeatures(authenticationModel: MultiAuthProvider): r.b<g0> {
        return service.fetchFeaturesByPath(
            urlProvider.resolveUrl(
                ServiceEndpoint.PlanFeaturesService,
                planFeaturesPath
            )
        )
    }

    companion object {
        /**
         * Path appended to the resolved PlanFeaturesService endpoint.
         */
        const val planFeaturesPath = "/features"
    }
}
