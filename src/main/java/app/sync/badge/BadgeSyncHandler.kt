/*
 * Reads one Badge from the JSON parser into the badge property for the caller to read after
 * parsing; an IOException is recorded as invalid data on the sync result rather than thrown.
 */
package app.sync.badge

import app.parsing.handler.ParsingHandler
import app.sync.SyncResult
import com.fasterxml.jackson.core.JsonParser
import com.branera.branera.model.ca.Badge
import java.io.IOException

/**
 * Parses and makes available the badge result.
 *
 */
class BadgeSyncHandler : ParsingHandler {

    var badge: Badge? = null
        private set


    override fun onStart() {/*nothing*/}

    override fun handle(syncResult: SyncResult, parser: JsonParser) {
        try {
            badge = parser.readValueAs(Badge::class.java)
        } catch (e: IOException) {
            syncResult.setSyncInvalidDataResult(e.message)
        }
    }

    override fun onFinish() {/*nothing*/}
}
