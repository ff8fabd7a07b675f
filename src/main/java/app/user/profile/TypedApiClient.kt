/*
 * Narrows BaseApiClient to a typed base, passing the service, object mapper and URL resolver
 * through unchanged.
 */
package app.user.profile

import api.client.BaseApiClient
import app.environment.UrlResolver
import com.fasterxml.jackson.databind.ObjectMapper

abstract class TypedApiClient<S>(service: S, objectMapper: ObjectMapper, urlProvider: UrlResolver) : BaseApiClient<S>(service, objectMapper, urlProvider)
