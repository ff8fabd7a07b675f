/*
 * Abstract base for auth capability holders that keeps the app settings store available to
 * subclasses.
 */
package app.auth.base

import app.playback.settings.AppSettings

abstract class ParameterHolder(val parameterManager: AppSettings) : AuthCapabilities
