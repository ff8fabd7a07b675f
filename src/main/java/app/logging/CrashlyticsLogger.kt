/*
 * Sends every log call to Firebase Crashlytics. The tagged methods and both EventBus overloads
 * build a prefixed line and pass it to recordLog, which adds it to the Crashlytics log and records
 * any throwable as a non-fatal exception.
 */
package app.logging

import com.google.firebase.crashlytics.FirebaseCrashlytics
import java.util.logging.Level

class CrashlyticsLogger : Logger {
    override fun log(level: Level?, message: String?) =
        log(level, message, null)


    override fun logError(tag: String, error: Throwable, errorMessage: String) =
        recordLog("[E][${tag}] $errorMessage", error)

    override fun logDebug(tag: String, debugMessage: String) =
        recordLog("[D][${tag}] $debugMessage")

    override fun logWarning(tag: String, warningMessage: String) =
        recordLog("[W][${tag}] $warningMessage")

    override fun logInfo(tag: String, infoMessage: String) =
        recordLog("[I][${tag}] $infoMessage")


    /**
     * A null level or message appears as the text "null" inside the prefix.
     */
    override fun log(level: Level?, message: String?, throwable: Throwable?) =
        recordLog("[$level] $message", throwable)


    fun recordLog(message: String, error: Throwable? = null) {
        FirebaseCrashlytics.getInstance().apply {
            log(message)
            // The throwable is recorded only when one is given, so plain messages add log lines
            // without creating a report.
            error?.let { this.recordException(it) }
        }
    }
}
