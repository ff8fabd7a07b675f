/*
 * Collects notification receivers into a shared list, either streamed from a JsonParser in handle
 * or converted from an already-parsed JsonNode in addReceiversFromNode. onStart empties the list,
 * so a caller reusing one instance must call it between notifications, and getReceivers exposes
 * the same live list rather than a copy.
 */
package sync.notification

import android.util.Log
import app.logging.Logger
import app.parsing.handler.ParsingHandler
import app.sync.SyncResult
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.ObjectMapper
import com.branera.core.model.notification.CoreNotificationReceiver

class NotificationReceiverSyncHandler(private val objectMapper: ObjectMapper, private val logger: Logger) : ParsingHandler {
    private val receivers = mutableListOf<CoreNotificationReceiver>()

    override fun onStart() {
        receivers.clear()
    }

    override fun handle(syncResult: SyncResult, parser: JsonParser) {
        try {
            // This local iterator shadows the field, so the loop writes through this.receivers
            // explicitly.
            val receivers = parser.readValuesAs(CoreNotificationReceiver::class.java)

            while (receivers.hasNext()) {
                val notificationReceiver = receivers.next()
                this.receivers.add(notificationReceiver)
            }
        } catch (ex: Exception) {
            syncResult.setError(ex)
            logger.logError(NotificationReceiverSyncHandler::class.java.simpleName, ex, Log.getStackTraceString(ex))
        }
    }

    override fun onFinish() {
        //NoOp
    }

    fun getReceivers(): List<CoreNotificationReceiver> {
        return receivers
    }

    fun addReceiversFromNode(modelNode: JsonNode) {
        // An array node contributes one receiver per element, while any other node is converted as
        // a single receiver.
        if (modelNode.isArray) {
            modelNode.forEach {
                receivers.add(objectMapper.treeToValue(it, CoreNotificationReceiver::class.java))
            }
        } else {
            receivers.add(objectMapper.treeToValue(modelNode, CoreNotificationReceiver::class.java))
        }
    }
}
