/*
 * Sync command that can be stored as a QueuedCommand and can build a result without the network;
 * queuedCommandId carries the stored command's id.
 */
package app.sync.command

import com.fasterxml.jackson.databind.ObjectMapper
import com.branera.core.model.QueuedCommand
import com.branera.core.model.auth.MultiAuthProvider
import app.sync.SyncResult

interface QueueableSyncCommand : SyncCommand {
    fun onFinished()

    fun buildResult(authenticationModel: MultiAuthProvider): SyncResult

    fun toQueuedCommand(objectMapper: ObjectMapper): QueuedCommand

    var queuedCommandId: Long?
}
