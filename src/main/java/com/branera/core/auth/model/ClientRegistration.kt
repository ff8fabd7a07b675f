/*
 * A mutable holder for a client's id, secret, registration token and name, each of which defaults
 * to empty.
 */
package com.branera.core.auth.model

data class ClientRegistration(
    var client_id: String = "",
    var client_secret: String = "",
    var registration_token: String = "",
    var client_name: String = ""
)
