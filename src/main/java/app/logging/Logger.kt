package app.logging

import q.a.a.f_2

/**
 * Every method takes a tag that implementations may prefix to the message.
 */
interface Logger : f_2 {
    fun logError(tag: String, error: Throwable, errorMessage: String)
    fun logDebug(tag: String, debugMessage: String)
    fun logWarning(tag: String, warningMessage: String)
    fun logInfo(tag: String, infoMessage: String)
}
