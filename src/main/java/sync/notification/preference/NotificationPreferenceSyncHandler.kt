/*
 * Streams notification preferences from the parser and upserts each one through the repository,
 * recording and logging any exception on the SyncResult.
 */
package sync.notification.preference

import android.util.Log
import app.logging.Logger
import app.notification.repo.NotificationPreferenceRepository
import app.parsing.handler.ParsingHandler
import app.sync.SyncResult
import com.fasterxml.jackson.core.JsonParser
import com.branera.core.model.notification.CoreNotificationPreference

class NotificationPreferenceSyncHandler(private val preferenceManager: NotificationPreferenceRepository, private val logger: Logger) : ParsingHandler {
    override fun onStart() {
        //NoOp
    }

    override fun handle(syncResult: SyncResult, parser: JsonParser) {
        try {
            val preferences = parser.readValuesAs(CoreNotificationPreference::class.java)
            // Nothing is cleared beforehand, so preferences absent from the payload stay stored,
            // and those upserted before a failing element are kept.
            while (preferences.hasNext()) {
                val next = preferences.next()
                preferenceManager.insertOrUpdate(next)
            }
        } catch (ex: Exception) {
            syncResult.setError(ex)
            logger.logError(NotificationPreferenceSyncHandler::class.java.simpleName, ex, Log.getStackTraceString(ex))
        }
    }

    override fun onFinish() {
        //NoOp
    }
}
