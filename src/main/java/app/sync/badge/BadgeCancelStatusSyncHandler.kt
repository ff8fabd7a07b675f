/*
 * Reads one BadgeCancelStatus object from the JSON parser and keeps it for the caller to read
 * afterwards; a read failure is recorded on the sync result instead of being thrown.
 */
package app.sync.badge

import app.parsing.handler.ParsingHandler
import app.sync.SyncResult
import com.fasterxml.jackson.core.JsonParser
import com.branera.branera.model.ca.BadgeCancelStatus
import java.io.IOException

/**
 * Parses and makes available the badge cancel status result.
 *
 */
class BadgeCancelStatusSyncHandler : ParsingHandler {

    /**
     * Stays null until a read succeeds; onStart does not clear it, so a failed read leaves any
     * earlier value in place.
     */
    var badgeCancelStatus: BadgeCancelStatus? = null
        private set

    override fun onStart() {/*nothing*/}

    override fun handle(syncResult: SyncResult, parser: JsonParser) {
        try {
            badgeCancelStatus = parser.readValueAs(BadgeCancelStatus::class.java)
        } catch (e: IOException) {
            syncResult.setSyncInvalidDataResult(e.message)
        }
    }

    override fun onFinish() {/*nothing*/}
}
