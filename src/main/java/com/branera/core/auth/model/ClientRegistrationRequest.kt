/*
 * A request body that carries one client id, which Jackson writes under the key client_id.
 */
package com.branera.core.auth.model

import com.fasterxml.jackson.annotation.JsonProperty

data class ClientRegistrationRequest(
    @get:JsonProperty("client_id")
    val clientId: String
)
