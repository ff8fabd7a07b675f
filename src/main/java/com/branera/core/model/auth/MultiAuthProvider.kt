package com.branera.core.model.auth

/**
 * Two independent credential sources; callers pick which scheme a request uses.
 */
interface MultiAuthProvider {
    fun getAuth0AuthenticationModel(): AuthenticationModel
    fun getLegacyAuthenticationModel(): AuthenticationModel
}
