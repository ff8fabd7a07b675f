/*
 * Authentication model that holds the given token string unchanged.
 */
package com.branera.core.model.auth

class OAuthAuthenticationModel(override val authenticationString: String) : AuthenticationModel
