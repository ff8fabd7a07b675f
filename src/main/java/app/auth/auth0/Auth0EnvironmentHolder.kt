package app.auth.auth0

import app.environment.DeployStage
import app.environment.ServiceEndpoint
import app.playback.settings.AppSettings
import java.net.URI

/**
 * The Auth0 account of the environment in use: PROD when isUseProdUrl is true, otherwise STAG.
 * The setting is read on every refresh, so a change of environment takes effect at the next one.
 */
class Auth0EnvironmentHolder(private val appSettings: AppSettings) : Auth0Holder() {

    private val stage: DeployStage
        get() = if (appSettings.isUseProdUrl()) DeployStage.PROD else DeployStage.STAG

    override val clientId: String
        get() = clientIds.getValue(stage)

    /**
     * The host of the stage's BraneRaAuth0 token url.
     */
    override val domain: String
        get() = URI(ServiceEndpoint.BraneRaAuth0.getUrl(stage)).host

    companion object {
        private val clientIds = mapOf(
            DeployStage.PROD to "AUTH0_PROD_CLIENT_ID_PLACEHOLDER",
            DeployStage.STAG to "AUTH0_STAG_CLIENT_ID_PLACEHOLDER"
        )
    }
}
