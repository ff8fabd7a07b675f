/*
 * Runs lists of sync commands against a MultiAuthProvider and collects each SyncResult into a
 * SyncController. processAll puts pending queued commands and stats commands ahead of the caller's
 * list, sends each through dispatch, and stops on cancellation or on the first incomplete result.
 * dispatch chooses runCommand for QueueableSyncCommand, runStatsCommand for SimpleSyncCommand, and
 * a plain execute for anything else. processCommand and processHandlerCommand retry a single
 * command once. Only the queueable path saves a command to queuedCommandHandler and later removes
 * it.
 */
package app.sync.handler2

import app.events.bus.EventPublisher
import app.events.sync.SyncController
import app.logging.Logger
import app.sync.SyncResult
import app.sync.command.ItemSyncCommand
import app.sync.command.QueueableSyncCommand
import app.sync.command.SimpleSyncCommand
import app.sync.command.SyncCommand
import app.sync.handler.QueuedCommandHandler
import app.sync.handler.StatsCommandHandler
import com.branera.core.model.auth.MultiAuthProvider
import java.util.ArrayList
import java.util.UUID

class SyncServiceHandler(
   private val eventBus: EventPublisher,
   private val logger: Logger,
   private val queuedCommandHandler: QueuedCommandHandler,
   private val statsCommandHandler: StatsCommandHandler
) {

    /**
     * Volatile so that a cancelCurrent call from another thread is seen by the processAll loop.
     * Nothing resets it, so once it is set every later processAll call returns before running any
     * command.
     */
    @Volatile private var isCancelled = false
    /**
     * Fixed for the life of the instance, and also exposed through getHandlerId.
     */
    @JvmField val handlerId = UUID.randomUUID().toString()
    @JvmField var containsNotificationCommand = false

    fun getHandlerId(): String = handlerId

    fun hasNotificationCommand(): Boolean = containsNotificationCommand

    fun setContainsNotificationCommand(containsNotificationCommand: Boolean) {
        this.containsNotificationCommand = containsNotificationCommand
    }

    /**
     * The command processAll is running, kept so cancelCurrent can cancel it. It goes back to null
     * only when the loop finishes or breaks, not on the cancelled early return.
     */
    private var currentCommand: SyncCommand? = null

    companion object {
        private val TAG = SyncServiceHandler::class.java.simpleName
    }

    fun cancelCurrent() {
        isCancelled = true
        currentCommand?.cancel()
    }

    fun processAll(
        authenticationModel: MultiAuthProvider,
        syncResponseEvent: SyncController,
        syncCommands: List<SyncCommand>,
        listener: ItemSyncCommand.Listener? = null
    ): SyncController {
        // Run order is pending queued commands, then stats commands, then the caller's commands.
        // For example, 2 pending, 1 stats and 3 given commands run as 6 commands in that order.
        val queuedCommands = ArrayList<SyncCommand>()
        queuedCommands.addAll(queuedCommandHandler.loadPendingCommands())
        queuedCommands.addAll(statsCommandHandler.buildStatsCommands())
        queuedCommands.addAll(syncCommands)
        for (command in queuedCommands) {
            // Checked before each command, so results already added stay in syncResponseEvent when
            // the run is cancelled.
            if (isCancelled) {
                logger.logInfo(TAG, "SyncServiceHandler returning due to being cancelled.")
                return syncResponseEvent
            }
            currentCommand = command
            if (command is ItemSyncCommand) {
                command.setListener(listener)
            }
            // Always dispatched as online, so queueable commands execute and are then removed from
            // the queue.
            val result = dispatch(authenticationModel, command, true)
            syncResponseEvent.addResult(result)
            // The shared listener is cancelled after every command, once that command's result has
            // been recorded.
            listener?.cancel()
            // The failing result is already recorded. All remaining commands are skipped.
            if (!result.isSyncComplete()) {
                logger.logWarning(TAG, "Stopped syncing processAndGetResponse because of an error")
                break
            }
        }
        currentCommand = null
        logger.logInfo(TAG, "Finished prcessing including queued objects")
        return syncResponseEvent
    }

    /**
     * A null event is dropped rather than posted to eventBus.
     */
    fun postEvent(event: SyncController?) {
        if (event != null) {
            eventBus.post(event)
        }
    }

    fun processCommand(
        authenticationModel: MultiAuthProvider,
        syncCommand: QueueableSyncCommand,
        syncNetworkEvent: SyncController,
        isOnline: Boolean
    ): SyncController {

        // Up to two attempts (i = 0, then 1). onFinished and the queue save repeat on each
        // attempt. Only a complete result is added, so two failures add nothing to
        // syncNetworkEvent.
        for (i in 0..1) {
            syncCommand.onFinished()

            logger.logInfo(TAG, "Finished pre processing $syncCommand")

            logger.logInfo(TAG, "Adding $syncCommand from queue")
            // Saved before running. Online, runCommand removes it whatever the outcome, so a
            // failed first attempt is saved again on the second.
            queuedCommandHandler.saveSyncHandler(syncCommand)

            logger.logInfo(TAG, "Beginning to processAndGetResponse $syncCommand")

            val result: SyncResult = runCommand(authenticationModel, syncCommand, isOnline)
            if (result.isSyncComplete()) {
                logger.logInfo(TAG, "Finished processing $syncCommand")
                syncNetworkEvent.addResult(result)
                break
            } else {
                logger.logInfo(TAG, "Attempt $i/2 of $syncCommand")
            }
        }

        return syncNetworkEvent
    }

    fun processHandlerCommand(
        authenticationModel: MultiAuthProvider,
        syncCommand: SimpleSyncCommand,
        syncNetworkEvent: SyncController,
        isOnline: Boolean
    ): SyncController {

        // The same two-attempt loop as processCommand, but with no queue save; it runs through
        // runStatsCommand.
        for (i in 0..1) {
            syncCommand.onFinished()

            logger.logInfo(TAG, "Finished pre processing $syncCommand")

            logger.logInfo(TAG, "Beginning to processAndGetResponse $syncCommand")

            val result: SyncResult = runStatsCommand(authenticationModel, syncCommand, isOnline)
            if (result.isSyncComplete()) {
                logger.logInfo(TAG, "Finished processing $syncCommand")
                syncNetworkEvent.addResult(result)
                break
            } else {
                logger.logInfo(TAG, "Attempt $i/2 of $syncCommand")
            }
        }

        return syncNetworkEvent
    }

    fun dispatch(
        provider: MultiAuthProvider,
        command: SyncCommand,
        isOnline: Boolean
    ): SyncResult {
        // Commands of neither subtype execute directly and ignore isOnline.
        return when {
            command is QueueableSyncCommand -> runCommand(provider, command, isOnline)
            command is SimpleSyncCommand -> runStatsCommand(provider, command, isOnline)
            else -> command.execute(provider)
        }
    }

    fun runCommand(
        provider: MultiAuthProvider,
        syncCommand: QueueableSyncCommand,
        isOnline : Boolean
    ): SyncResult {
        // Online, the command executes and is removed from the queue even if its result is
        // incomplete. Offline, nothing executes or is removed, and buildResult supplies the
        // result.
        return if (isOnline) {
            val result = syncCommand.execute(provider)
            logger.logInfo(TAG, "Removing $syncCommand from queue")
            queuedCommandHandler.removeSyncHandler(syncCommand)
            result
        } else {
            logger.logInfo(TAG, "Executing $syncCommand offline")
            syncCommand.buildResult(provider)
        }
    }

    fun runStatsCommand(
        provider: MultiAuthProvider,
        syncCommand: SimpleSyncCommand,
        isOnline: Boolean
    ): SyncResult {
        // Unlike runCommand, neither branch here touches queuedCommandHandler.
        return if (isOnline) {
            val result = syncCommand.execute(provider)
            logger.logInfo(TAG, "Removing $syncCommand from queue")
            result
        } else {
            logger.logInfo(TAG, "Executing $syncCommand offline")
            syncCommand.buildResult(provider)
        }
    }
}
