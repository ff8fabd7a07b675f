/*
 * Holds the Retrofit service, JSON mapper and URL resolver that API clients share. Null is
 * serialized as an empty JSON string.
 */
package api.client

import app.environment.UrlResolver
import com.fasterxml.jackson.databind.ObjectMapper

abstract class BaseApiClient<out S>(val service: S, private val objectMapper: ObjectMapper, val urlProvider: UrlResolver) {

    fun serializeToJson(toConvert: Any?): String {
        return objectMapper.writeValueAsString(toConvert ?: "")
    }
}
