/*
 * Provides one entry point that receives the app settings for validation.
 */
package app.util

import app.playback.settings.AppSettings

object ParameterManagerValidator {
    fun validateParameters(parameterManager: AppSettings) {
    }
}
