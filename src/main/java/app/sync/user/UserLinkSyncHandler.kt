/*
 * Streams user links from a JSON parser into the link table, tagging each with one user UUID per
 * run. onStart reads the UUID from settings unless setUserUuid already gave a non-blank one.
 * handle stamps and stores each link, and onFinish clears the UUID so the next run resolves it
 * again.
 */
package app.sync.user

import android.util.Log

import com.fasterxml.jackson.core.JsonParser
import com.branera.core.model.profile.UserLink

import app.parsing.handler.ParsingHandler
import app.storage.profile.UserLinkTable
import app.playback.settings.AppSettings
import app.logging.Logger
import app.sync.SyncResult

class UserLinkSyncHandler(val userLinkDao: UserLinkTable,
                          val parameterManager: AppSettings,
                          val logger: Logger) : ParsingHandler {

    var userUUID: String? = null

    override fun onFinish() {
        userUUID = null
    }

    override fun onStart() {
        // Pull the user UUID from the params.
        if (userUUID.isNullOrBlank()) {
            userUUID = parameterManager.getLastKnownUserUuid()
        }
    }

    override fun handle(syncResult: SyncResult, parser: JsonParser) {

        var userLink: UserLink
        try {
            val iterator = parser.readValuesAs(UserLink::class.java)
            while (iterator.hasNext()) {
                userLink = iterator.next()
                // Replaces any owner UUID the JSON carried with this run's value.
                userLink.userUuid = userUUID
                userLinkDao.insertOrUpdate(userLink)
            }
        }
        catch (e: Exception) {
            logger.logError(UserLinkSyncHandler::class.java.simpleName, e, Log.getStackTraceString(e))
            // Links passed to insertOrUpdate before the failing value are not undone here; the
            // error is only recorded on the result.
            syncResult.error = e
        }

    }

    /**
     * Takes effect for the next run only if called after onFinish and before onStart, since
     * onFinish nulls the value.
     */
    fun setUserUuid(userUuid : String?) {
        this.userUUID = userUuid
    }

}
