/*
 * Binds an empty Retrofit service interface to the shared base client and to ResourceContract, so
 * it declares no requests of its own.
 */
package app.api.resources

import api.client.BaseApiClient
import app.environment.UrlResolver
import com.fasterxml.jackson.databind.ObjectMapper

class ResourceApi(service: ResourceApi.ResourceService, objectMapper: ObjectMapper, urlProvider: UrlResolver)
    : BaseApiClient<ResourceApi.ResourceService>(service, objectMapper, urlProvider), ResourceContract {

    /**
     * Network Interface
     */
    interface ResourceService {

    }
}
