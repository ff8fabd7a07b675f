/*
 * Extends the generic EntityHandler for CoreNotification, adding user-specific filtering and
 * receiver merging before each notification is persisted. onStart captures the last known user
 * uuid, shouldPersistActiveModel uses it to decide whether anything is saved, and
 * beforePersistingSingularActive uses the shared NotificationReceiverSyncHandler to rebuild the
 * receivers of each notification.
 */
package sync.notification

import app.playback.settings.AppSettings
import app.notifications.db.NotificationTable
import app.parsing.handler.EntityHandler
import app.sync.SyncResult
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.ObjectMapper
import com.branera.core.model.notification.CoreNotification

class NotificationSyncHandler(
    objectMapper: ObjectMapper,
    dao: NotificationTable,
    private val parameterManager: AppSettings,
    private val receiverHandler: NotificationReceiverSyncHandler
) : EntityHandler<CoreNotification, NotificationTable>(objectMapper, dao, CoreNotification::class.java) {
    private var userUuid = ""
    private val subParsedSyncResult = SyncResult()

    override fun onStart() {
        super.onStart()

        userUuid = parameterManager.getLastKnownUserUuid()
    }

    override fun shouldPersistActiveModel(model: CoreNotification?): Boolean {
        if (model == null) {
            return false
        }
        // With a blank uuid, no notification is persisted at all.
        return userUuid.isNotBlank()
    }

    override fun beforePersistingSingularActive(modelNode: JsonNode?, model: CoreNotification) {
        // Clearing first keeps receivers from an earlier notification out of this one, since the
        // receiver handler's list is shared across calls.
        receiverHandler.onStart()
        val receiversNode = modelNode?.get("receivers")

        if (receiversNode != null) {
            receiverHandler.addReceiversFromNode(receiversNode)
        }

        // Receivers already on the model are kept when the node supplied none.
        if (receiverHandler.getReceivers().isNotEmpty()) {
            model.receivers.clear()
            model.receivers.addAll(receiverHandler.getReceivers())
        }

        // For example, if receivers for users A and B carry statuses X and Y and the uuid is B,
        // the model takes status Y; with no match, its own status stays.
        val receiverForCurrentUser = model.receivers.firstOrNull { it.userId == userUuid }

        if (receiverForCurrentUser != null) {
            model.status = receiverForCurrentUser.status
        }

        // An existing link wins; otherwise the first entry of links is used, or null if links is
        // empty.
        model.link = model.link ?: model.links.firstOrNull()

        super.beforePersistingSingularActive(modelNode, model)
    }
}
