package app.community.badge

import api.client.BaseApiClient
import app.environment.ServiceEndpoint
import app.environment.UrlResolver
import app.mobile.core.util.makeParam
import com.fasterxml.jackson.databind.ObjectMapper
import com.branera.core.model.auth.MultiAuthProvider
import o.g0
import r.b
import r.x.f_2
import r.x.i_2
import r.x.v

/**
 * Builds each badge request from the resolved backend URL plus the caller's authentication string,
 * passed under "Authorization".
 */
class BadgeApiClient(
        service: BadgeService,
        objectMapper: ObjectMapper,
        urlProvider: UrlResolver
) : BaseApiClient<BadgeApiClient.BadgeService>(service, objectMapper, urlProvider), BadgeRepository {

    interface BadgeService {
        @f_2
        fun fetchBadge(
                @v url: String,
                @i_2("Authorization") auth: String
        ): b<g0>
    }

    /**
     * internalId is substituted into the "badges/{internalId}" path; the auth string always comes
     * from the auth0 model of the provider.
     */
    override fun getBadge(authenticationModel: MultiAuthProvider, internalId: String?): b<g0> {
        return service.fetchBadge(
                urlProvider.resolveUrl(
                        serviceEndpoint = ServiceEndpoint.CABackendService,
                        appendUrl = "badges/{internalId}",
                        params = makeParam(
                                internalId,
                                "internalId"
                        )
                ),
                auth = authenticationModel.auth0AuthenticationModel.authenticationString
        )
    }

    companion object
}
