/*
 * Supplies a persistent device identifier: a saved id is reused, or one is created from the
 * installation id or a random UUID and saved so later calls return it, and the device id is
 * derived from that stored id.
 */
package app.identity

import app.playback.settings.AppSettings
import app.util.InstallationId
import com.branera.core.CoreApplication
import com.branera.core.model.param.ParameterType
import java.util.UUID

class AppIdentifier(private val parameterManager: AppSettings) : BaseIdentifier() {

    /**
     * Appends the reversed id and removes all whitespace, e.g. "ab c" becomes "ab cc ba" and then
     * "abccba".
     */
    override fun getDeviceId(): String = getStoredId().let { id ->
        "$id${StringBuffer(id).reverse()}".replace("\\s".toRegex(), "")
    }

    override fun getStoredId(): String {
        val oauthId = parameterManager.getStringParameter(ParameterType.AppStoredId).value
        if (oauthId.isNotBlank()) {
            return oauthId
        }

        val installationId = CoreApplication.getInstance()?.applicationContext?.let {
            InstallationId.getInstallationId(it)
        } ?: ""

        val newId = if (installationId.isNotBlank()) {
            installationId
        } else UUID.randomUUID().toString()

        parameterManager.saveStringParameter(ParameterType.AppStoredId, newId)

        return newId
    }
}
