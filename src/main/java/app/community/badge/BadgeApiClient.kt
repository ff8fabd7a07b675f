/*
 * Fetches a single badge over an authenticated HTTP call. BadgeApiClient implements
 * BadgeRepository. It builds the complete badge address through the injected UrlResolver, filling
 * the internalId placeholder. It then hands that address and the caller's authorization string to
 * the Retrofit BadgeService. The result is returned as a Call that has not yet run, so the caller
 * decides when to execute or enqueue it.
 */
package app.community.badge

import api.client.BaseApiClient
import app.environment.ServiceEndpoint
import app.environment.UrlResolver
import app.util.makeParam
import com.fasterxml.jackson.databind.ObjectMapper
import com.branera.core.model.auth.MultiAuthProvider
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Url

class BadgeApiClient(
        service: BadgeService,
        objectMapper: ObjectMapper,
        urlProvider: UrlResolver
) : BaseApiClient<BadgeApiClient.BadgeService>(service, objectMapper, urlProvider), BadgeRepository {

    interface BadgeService {
        @GET
        fun fetchBadge(
                @Url url: String,
                @Header("Authorization") auth: String
        ): Call<ResponseBody>
    }

    override fun getBadge(authenticationModel: MultiAuthProvider, internalId: String?): Call<ResponseBody> {
        return service.fetchBadge(
                urlProvider.resolveUrl(
                        ServiceEndpoint.CABackendService,
                        "badges/{internalId}",
                        makeParam(
                                internalId,
                                "internalId"
                        )
                ),
                auth = authenticationModel.auth0AuthenticationModel.authenticationString
        )
    }

    companion object
}
