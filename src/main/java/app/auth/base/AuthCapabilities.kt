/*
 * Declares which authentication schemes a component supports and the provider that supplies their
 * models.
 */
package app.auth.base

import com.branera.core.model.auth.MultiAuthProvider

interface AuthCapabilities {
    val isLegacySupported: Boolean
    val isAuth0Supported: Boolean
    val isOAuthSupported: Boolean
    val authProvider: MultiAuthProvider
}
