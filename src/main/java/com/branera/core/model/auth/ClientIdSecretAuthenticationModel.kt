package com.branera.core.model.auth

import okhttp3.Credentials

/**
 * Client credentials sent as an HTTP Basic authorization value: "Basic " and the base64 of
 * "clientId:clientSecret".
 */
class ClientIdSecretAuthenticationModel(val clientId: String, val clientSecret: String) : AuthenticationModel {
    override val authenticationString: String
        get() = Credentials.basic(clientId, clientSecret)
}
