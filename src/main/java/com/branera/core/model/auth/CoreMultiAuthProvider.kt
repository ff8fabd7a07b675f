/*
 * Builds a new authentication model on every read from tokens held in AppSettings:
 * newAuthAccessToken for the auth0 model and oAuthAccessToken for the legacy one.
 */
package com.branera.core.model.auth

import app.playback.settings.AppSettings

class CoreMultiAuthProvider(private val parameterManager: AppSettings) : MultiAuthProvider {
    override val auth0AuthenticationModel: AuthenticationModel get() {
        return OAuthAuthenticationModel(parameterManager.newAuthAccessToken)
    }

    override val legacyAuthenticationModel: AuthenticationModel get() {
        return OAuthAuthenticationModel(parameterManager.oAuthAccessToken)
    }
}
