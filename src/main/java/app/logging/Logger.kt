/*
 * Extends the EventBus logger with tagged error, debug, warning and info methods.
 */
package app.logging

interface Logger : org.greenrobot.eventbus.Logger {
    fun logError(tag: String, error: Throwable, errorMessage: String)
    fun logDebug(tag: String, debugMessage: String)
    fun logWarning(tag: String, warningMessage: String)
    fun logInfo(tag: String, infoMessage: String)
}
