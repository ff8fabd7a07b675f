/*
 * Runs a bound Android service that takes lists of sync commands, wraps each list in a handler
 * from the injected provider, and runs it through an authentication step on one of two executors.
 * createHandler registers the handler and, through enqueueCommands, adds named item commands to
 * the shared download counters and the cancellable-command map. removeCommands undoes that
 * bookkeeping when deliverResult fires. The flag createHandler stores picks the single-thread path
 * with progress notifications or the multi-thread path without them. A connectivity callback
 * registered in onCreate replays the saved download queue when the connection comes back.
 */
package com.branera.core.sync.service

import android.app.Service
import android.content.Intent
import android.os.IBinder
import app.auth.ReAuthExecutor as AuthenticationHandler
import app.auth.AuthProcess
import app.auth.multi.MultiAuthProcessor
import app.download.SavedItemStorage as QueuedSavedItemManager
import app.events.bus.EventPublisher as EventBus
import app.events.saved.SavedItemResultEvent
import app.events.sync.SyncController
import app.events.sync.SyncProgressEvent
import app.logging.Logger as BraneRaLogger
import app.network.NetworkObserver as SyncProcessChecker
import app.notification.NotificationHandler
import app.sync.handler2.FlagCallback
import app.sync.handler2.LocalServiceBinder
import app.sync.handler2.SyncServiceHandler
import app.sync.handler2.ValueSupplier as Provider
import app.sync.command.ItemSyncCommand
import app.sync.command.NoEntityGetSyncCommand
import app.sync.command.QueueableSyncCommand
import app.sync.command.SimpleSyncCommand
import app.sync.command.SyncCommand
import com.branera.core.model.SavedItem
import com.branera.core.model.SavedItemType
import org.kodein.di.Kodein
import org.kodein.di.KodeinAware
import org.kodein.di.android.closestKodein
import org.kodein.di.generic.instance
import org.greenrobot.eventbus.Subscribe
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ExecutorService

class SyncService: Service(), FlagCallback, KodeinAware {

    /**
     * Shared by every instance of the service: enqueueCommands adds to numberOfActiveDownloads and
     * removeCommands subtracts from it, and each notification update reads both fields.
     */
    companion object {
        /**
         * Turns a byte fraction into a percentage; for example, 250 of 1000 bytes gives 0.25 * 100
         * = 25.
         */
        const val PROGRESS_MULTI = 100.0
        val TAG = SyncService::class.java.simpleName
        var currentlySyncingAllContent = false
        var numberOfActiveDownloads = 0
    }

    /**
     * Keyed by handler id; createHandler adds entries, removeCommands drops them, and
     * cancelHandler looks them up.
     */
    private val activeHandlerList: ConcurrentHashMap<String, SyncServiceHandler> = ConcurrentHashMap()
    /**
     * Keyed by the upper-cased command name, so lookups in cancelCommand and getCancellableCommand
     * ignore case; "abc" and "ABC" share one entry, and the later command replaces the earlier
     * one.
     */
    private val cancellableSyncCommandList: ConcurrentHashMap<String, ItemSyncCommand> = ConcurrentHashMap()
    /**
     * Count per saved-item type, raised in enqueueCommands and lowered in removeCommands.
     */
    private val activeDownloadsByType = ConcurrentHashMap<SavedItemType, Int>()

    private val parentKodein : Kodein by closestKodein()

    // Lazy: the framework attaches the context only after construction.
    override val kodein: Kodein = Kodein.lazy {
        extend(parentKodein)
    }

    /**
     * Returned from onBind to every client that binds.
     */
    private val mBinder = LocalServiceBinder(this)

    private val syncProcessChecker: SyncProcessChecker by instance()
    private val eventBus: EventBus by instance()
    private val syncServiceHandlerProvider: Provider<SyncServiceHandler> by instance()
    private val logger: BraneRaLogger by instance()
    private val authenticationHandler: AuthenticationHandler by instance()
    /**
     * The notification handler is built with this service passed as its argument.
     */
    private val notificationHandler: NotificationHandler by instance(arg = this)
    private val queuedSavedItemManager: QueuedSavedItemManager by instance()

    /**
     * The boolean argument picks which executor the container supplies: false here for the
     * multi-thread path, true below for the single-thread path.
     */
    private val multiThreadExecutorService: ExecutorService by instance(arg = false)
    private val singleThreadExecutorService: ExecutorService by instance(arg = true)

    /**
     * Runs the handler's commands at background priority and passes a listener that turns cancel,
     * progress and completion into notification updates; the finally block hands the event to
     * resultCallback even if processAll throws.
     */
    private fun runOnSingleThread(syncResponseEvent: SyncController, syncCommands: List<SyncCommand>, handler: SyncServiceHandler, resultCallback: AuthProcess.ResultCallback, className: String) {
        singleThreadExecutorService.submit {
            try {
                android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND)
                logger.logInfo(TAG, "Executor run for $className")

                handler.processAll(authenticationHandler.getProvider(), syncResponseEvent, syncCommands, object : ItemSyncCommand.Listener {
                    override fun cancel() {
                        notificationHandler.updateProgressNotification(0, "", numberOfActiveDownloads, currentlySyncingAllContent)
                    }

                    override fun onProgress(contentTitle: String, bytesRead: Long, totalBytes: Long) {
                        // When totalBytes is 0 or negative, 0 percent is reported instead of
                        // dividing; 512 of 2048 bytes gives (512.0 / 2048) * 100 = 25.
                        notificationHandler.updateProgressNotification(if (totalBytes > 0) ((bytesRead.toDouble() / totalBytes) * PROGRESS_MULTI).toInt() else 0, contentTitle, numberOfActiveDownloads, currentlySyncingAllContent)
                    }

                    override fun onComplete(contentTitle: String) {
                        notificationHandler.updateProgressNotification(0, "", numberOfActiveDownloads, currentlySyncingAllContent)
                    }
                })
            } catch (ex: Exception) {
                logger.logError(TAG, ex, "syncWithQueued-processWithQueued threw an exception!")
            } finally {
                resultCallback.onResult(syncResponseEvent)
            }
        }
    }

    /**
     * Same flow as runOnSingleThread, but at foreground priority and with no listener, so no
     * progress notifications are shown.
     */
    private fun runOnMultiThread(syncResponseEvent: SyncController, syncCommands: List<SyncCommand>, handler: SyncServiceHandler, resultCallback: AuthProcess.ResultCallback, className: String) {
        multiThreadExecutorService.submit {
            try {
                android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_FOREGROUND)
                logger.logInfo(TAG, "Executor run for $className")
                handler.processAll(authenticationHandler.getProvider(), syncResponseEvent, syncCommands)
            } catch (ex: Exception) {
                logger.logError(TAG, ex, "syncWithQueued-processWithQueued threw an exception!")
            } finally {
                resultCallback.onResult(syncResponseEvent)
            }
        }
    }

    /**
     * Returns the new handler's id only when the list is non-empty and isSyncInProgress is true.
     * Otherwise the event is posted to the bus at once, no handler is created, the counters stay
     * unchanged, and null is returned.
     */
    fun syncWithAuthentication(syncResponseEvent: SyncController, syncCommands: List<SyncCommand>): String? {
        if (syncCommands.isNotEmpty() && isSyncInProgress()) {
            val handler = createHandler(syncCommands)
            val className = syncResponseEvent::class.java.simpleName

            logger.logInfo(TAG, "Auth/Execute for $className[${handler.getHandlerId()}]")
            // subscribe submits the work and deliverResult publishes the outcome, then releases
            // what createHandler registered for these commands; when each callback runs is decided
            // by authenticationHandler.
            authenticationHandler.authenticateAndExecute(object : AuthProcess {
                override fun deliverResult(event: SyncController) {
                    handler.postEvent(event)
                    removeCommands(handler, syncCommands)
                }

                override fun subscribe(resultCallback: AuthProcess.ResultCallback) {
                    // The event is cleared before the work is submitted, so the reset happens
                    // before processAll writes into the same object.
                    syncResponseEvent.clear()
                    logger.logInfo(TAG, "Executor.submit for $className")
                    // The flag was set in createHandler from the result of enqueueCommands.
                    if (handler.hasNotificationCommand()) {
                        runOnSingleThread(syncResponseEvent, syncCommands, handler, resultCallback, className)
                    } else {
                        runOnMultiThread(syncResponseEvent, syncCommands, handler, resultCallback, className)
                    }
                }
            })
            return handler.getHandlerId()
        }
        eventBus.post(syncResponseEvent)
        return null
    }

    /**
     * Same as syncWithAuthentication, except that each call uses a new MultiAuthProcessor instead
     * of the injected authenticationHandler; the run methods still ask authenticationHandler for
     * the provider.
     */
    fun syncWithoutAuthentication(syncResponseEvent: SyncController, syncCommands: List<SyncCommand>): String? {
        if (syncCommands.isNotEmpty() && isSyncInProgress()) {

            val handler = createHandler(syncCommands)

            val className = syncResponseEvent::class.java.simpleName

            logger.logInfo(TAG, "Auth/Execute for $className[${handler.getHandlerId()}]")
            MultiAuthProcessor().authenticateAndExecute(object : AuthProcess {
                override fun deliverResult(event: SyncController) {
                    handler.postEvent(event)
                    removeCommands(handler, syncCommands)
                }

                override fun subscribe(resultCallback: AuthProcess.ResultCallback) {
                    syncResponseEvent.clear()
                    logger.logInfo(TAG, "Executor.submit for $className")
                    if (handler.hasNotificationCommand()) {
                        runOnSingleThread(syncResponseEvent, syncCommands, handler, resultCallback, className)
                    } else {
                        runOnMultiThread(syncResponseEvent, syncCommands, handler, resultCallback, className)
                    }
                }
            })
            return handler.getHandlerId()
        }
        eventBus.post(syncResponseEvent)
        return null
    }

    fun registerListener(listener: Any) {
        eventBus.register(listener)
    }

    fun unregisterListener(listener: Any) {
        eventBus.unregister(listener)
    }

    /**
     * Reports the observer's connection state, which every sync entry point uses as its gate.
     */
    fun isSyncInProgress(): Boolean {
        return syncProcessChecker.isConnected()
    }

    /**
     * Called through the callback registered in onCreate; only a change to connected replays the
     * download queue, and a disconnect does nothing here.
     */
    override fun onToggled(connected: Boolean) {
        if (connected) {
            processQueuedItems(queuedSavedItemManager.getDownloadQueue())
        }
    }

    /**
     * Returns true only for a non-null id that matches a registered handler. The entry is not
     * removed here; removeCommands removes it.
     */
    fun cancelHandler(id: String?): Boolean {
        if (id != null) {
            val handler = activeHandlerList[id]
            if (handler != null) {
                logger.logInfo(TAG, "Cancelling [$id]")
                handler.cancelCurrent()
                return true
            }
        }
        return false
    }

    /**
     * Marks the matching command as silent instead of removing it; unknown ids are ignored.
     */
    fun cancelCommand(commandId: String) {
        var cancellable = cancellableSyncCommandList.get(commandId.toUpperCase())
        if (cancellable != null) {
            cancellable.setSilent(true)
        }
    }

    /**
     * For example, [NoEntityGet, Item "a", Item ""] registers this service on the bus, starts the
     * sync foreground, and counts one item. If no downloads were active, the download foreground
     * starts and the count becomes 1. The call returns true. The notification is refreshed for any
     * non-empty list, even one with no named items.
     */
    fun enqueueCommands(commands: List<SyncCommand>): Boolean {
        var itemUpdated = false
        if (commands.isNotEmpty()) {
            var numberOfItems = 0
            commands.forEach { command ->
                when (command) {
                    is NoEntityGetSyncCommand<*> -> {
                        // Registering subscribes onEvent, which unregisters again once
                        // handleSyncEvent returns false.
                        registerListener(this)
                        notificationHandler.startSyncForeground()
                        currentlySyncingAllContent = true
                    }
                    is ItemSyncCommand -> {
                        if (command.getName().isNotBlank()) {
                            numberOfItems++
                            command.getSavedItem()?.savedItemType?.let {
                                activeDownloadsByType[it] = (activeDownloadsByType[it] ?: 0) + 1
                            }
                            val cancellableId = command.getName().toUpperCase()
                            cancellableSyncCommandList[cancellableId] = command
                            logger.logDebug(TAG, "Add [$cancellableId] to current jobs [${cancellableSyncCommandList.size}]")
                            itemUpdated = true
                        }
                    }
                }
            }
            var startDownloadService = false
            if (numberOfItems > 0) {
                // The download foreground starts only when the count goes from 0 to a positive
                // number, not on every new batch.
                startDownloadService = numberOfActiveDownloads == 0
                numberOfActiveDownloads += numberOfItems
            }
            if (startDownloadService) {
                notificationHandler.startDownloadForeground()
            }
            notificationHandler.updateDownloadNotification(numberOfActiveDownloads, currentlySyncingAllContent)
        }
        return itemUpdated
    }

    fun getCancellableCommand(commandId: String): ItemSyncCommand? {
        return cancellableSyncCommandList[commandId.toUpperCase()]
    }

    /**
     * Returns each tracked command's name as the command reports it, not the upper-cased map key;
     * an empty list means no tracked command has that type.
     */
    fun getCommandIdsByType(type: SavedItemType): List<String> {

        val hack = ArrayList<ItemSyncCommand>()

        cancellableSyncCommandList.values.forEach {
            if( it.getSavedItem()?.savedItemType == type) {
                hack.add(it)
            }
        }

        return hack.map {it.getName() }
    }

    override fun onBind(p0: Intent?): IBinder {
        return mBinder
    }

    /**
     * The callback is registered under TAG, the same key onDestroy uses to unregister it.
     */
    override fun onCreate() {
        super.onCreate()
        syncProcessChecker.registerCallback(TAG, this)
    }

    /**
     * Notifications are cleared and the foreground is stopped before the connectivity callback is
     * removed and the framework teardown runs.
     */
    override fun onDestroy() {
        notificationHandler.cancelAllNotifications()
        stopForeground(true)
        syncProcessChecker.unregisterCallback(TAG)
        super.onDestroy()
    }

    @Subscribe
    fun onEvent(event: SyncProgressEvent) {
        // The returned value becomes the shared flag that later notification updates read.
        currentlySyncingAllContent = notificationHandler.handleSyncEvent(event,  numberOfActiveDownloads)

        if (!currentlySyncingAllContent) {
            unregisterListener(this)
        }
    }

    fun hasActiveDownloads(): Boolean {
        return numberOfActiveDownloads > 0
    }

    /**
     * Handles only pairs for which updateItem(null, item) returns false. Each one gets its own
     * event and a one-command sync, and the resulting id is passed to insertItem. A null queue
     * does nothing.
     */
    fun processQueuedItems(downloadQueue: List<Pair<SavedItem, SyncCommand>>?) {
        downloadQueue?.forEach {
            if (!queuedSavedItemManager.updateItem(null, it.first)) {

                val hack = it.second

                val event = when(hack) {
                    is ItemSyncCommand -> SavedItemResultEvent(hack.getSavedItem())
                    else ->  SavedItemResultEvent(null)
                }
                // With a single-command list, this id is null only when isSyncInProgress is false;
                // in that case the event has already been posted to the bus.
                val id = syncWithAuthentication(event, listOf(hack))
                if (!queuedSavedItemManager.insertItem(id, it.first)) {
                    queuedSavedItemManager.hasItem(id)
                }
            }
        }
    }

    /**
     * Locking on the service keeps getting, counting and registering a handler apart from
     * removeCommands, which locks on the same monitor. With the default empty list,
     * enqueueCommands returns false, so the handler takes the multi-thread path.
     */
    fun createHandler(commands: List<SyncCommand> = emptyList()) : SyncServiceHandler {
        return synchronized(this) {
            val handler = syncServiceHandlerProvider.get()
            handler.setContainsNotificationCommand(enqueueCommands(commands))
            activeHandlerList[handler.getHandlerId()] = handler
            return handler
        }
    }

    /**
     * No commands are counted for this handler. The current connection state is passed into
     * processCommand. The return value is the connection state when the method returns, not the
     * result of the work, which runs later on the executor.
     */
    fun executeSimpleCommand(syncResponseEvent: SyncController, syncCommand: QueueableSyncCommand): Boolean {
        val handler = createHandler()
        authenticationHandler.authenticateAndExecute(object : AuthProcess {
            override fun subscribe(resultCallback: AuthProcess.ResultCallback) {
                multiThreadExecutorService.submit {
                    try {
                        handler.processCommand(authenticationHandler.getProvider(), syncCommand, syncResponseEvent, isSyncInProgress())
                    } catch (ex: Exception) {
                        logger.logError(TAG, ex, "syncWithQueued-processWithQueued threw an exception!")
                    } finally {
                        // onResult is reached whether processCommand returns normally or throws; an
                        // exception is also logged.
                        resultCallback.onResult(syncResponseEvent)
                    }
                }
            }

            override fun deliverResult(event: SyncController) {
                handler.postEvent(event)
                removeCommands(handler)
            }

        })
        return isSyncInProgress()
    }

    /**
     * Same shape as executeSimpleCommand, but it calls processHandlerCommand with a
     * SimpleSyncCommand.
     */
    fun executeBatchCommand(syncResponseEvent: SyncController, syncCommand: SimpleSyncCommand): Boolean {
        val handler = createHandler()
        authenticationHandler.authenticateAndExecute(object : AuthProcess {

            override fun subscribe(resultCallback: AuthProcess.ResultCallback) {
                multiThreadExecutorService.submit {
                    try {
                        handler.processHandlerCommand(authenticationHandler.getProvider(), syncCommand, syncResponseEvent, isSyncInProgress())
                    } catch (ex: Exception) {
                        logger.logError(TAG, ex, "syncWithQueued-processWithQueued threw an exception!")
                    } finally {
                        resultCallback.onResult(syncResponseEvent)
                    }
                }
            }

            override fun deliverResult(event: SyncController) {
                handler.postEvent(event)
                removeCommands(handler)
            }

        })
        return isSyncInProgress()
    }

    /**
     * Lowers the counters only for named item commands, matching what enqueueCommands raised. A
     * type with no counter entry is treated as 1, so it drops to 0 (1 - 1). The handler is then
     * removed and its id passed to hasItem. The default empty list, used by the simple and batch
     * paths, only refreshes the notification and unregisters the handler.
     */
    fun removeCommands(handler: SyncServiceHandler, commands: List<SyncCommand> = emptyList()) {
        synchronized(this) {
            commands.forEach {
                if (it is ItemSyncCommand && it.getName().isNotBlank()) {
                    val cancellableId = it.getName().toUpperCase()
                    it.getSavedItem()?.savedItemType?.let {
                        activeDownloadsByType[it] = (activeDownloadsByType[it] ?: 1) - 1
                    }
                    cancellableSyncCommandList.remove(cancellableId)
                    logger.logDebug(TAG, "Remove [$cancellableId] from current jobs [${cancellableSyncCommandList.size}]")
                    numberOfActiveDownloads -= 1
                }
            }
            notificationHandler.updateDownloadNotification(numberOfActiveDownloads, currentlySyncingAllContent)
            activeHandlerList.remove(handler.getHandlerId())
            queuedSavedItemManager.hasItem(handler.getHandlerId())
        }
    }
}
