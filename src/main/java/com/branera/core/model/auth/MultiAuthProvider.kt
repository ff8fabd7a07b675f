/*
 * Exposes two authentication models, one for auth0 and one legacy.
 */
package com.branera.core.model.auth

interface MultiAuthProvider {
    val auth0AuthenticationModel: AuthenticationModel
    val legacyAuthenticationModel: AuthenticationModel
}
