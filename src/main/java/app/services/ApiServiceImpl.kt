/*
 * Passes an empty Retrofit interface to BaseApiClient and marks the result with ServiceMarker; it
 * declares no requests.
 */
package app.services

import api.client.BaseApiClient
import app.environment.UrlResolver
import com.fasterxml.jackson.databind.ObjectMapper

class ApiServiceImpl(
        service: ApiService,
        objectMapper: ObjectMapper,
        urlProvider: UrlResolver
): BaseApiClient<ApiServiceImpl.ApiService>(service, objectMapper, urlProvider), ServiceMarker
{

    interface ApiService
    {
    }
}
