package app.sync.handler2

import app.events.sync.SyncController
import app.storage.scope.CoroutineContextProvider
import app.sync.command.QueueableSyncCommand
import app.sync.command.SimpleSyncCommand
import app.sync.command.SyncCommand
import com.branera.core.sync.service.SyncService
import kotlinx.coroutines.launch

/**
 * Commands run only after the service connects; until then every execute call does nothing.
 */
abstract class BasePresenter<V>(provider: SyncServiceProvider,
                                var view: V?,
                                val coroutineContextProvider: CoroutineContextProvider,
                                register: Boolean = true) {
    private var syncService: SyncService? = null
    /**
     * Maps a caller key to the service's handler id. Only executeAuthlessCommand and
     * executeSyncCommands add entries, so only those runs are cancelled by destroy.
     */
    private var handlerIds: HashMap<String, String> = hashMapOf()

    init {
        provider.registerListener(object : SyncServiceCallback {
            override fun onServiceConnected(service: SyncService) {
                syncService = service
                if (register) {
                    service.registerListener(this@BasePresenter)
                }
            }
        })
    }

    /**
     * Given a key, pull its associated handlerId and cancel its process from the SyncService.
     * Return whether process cancellation succeeded or not.
     */
    fun cancelHandler(key: String): Boolean {
        // Returns false when there is no service or no id for the key; the entry is removed either
        // way.
        val cancelled = syncService?.cancelHandler(handlerIds[key]) ?: false
        removeHandlerId(key)
        return cancelled
    }

    /**
     * Remove the associated handlerId for a given key
     */
    fun removeHandlerId(key: String) {
       handlerIds.remove(key)
    }

    /**
     * Unregister presenter from SyncService and cancel all handler callbacks. If clearView is set true,
     * remove the related view from presenter.
     */
    open fun destroy(clearView: Boolean = true) {
        syncService?.unregisterListener(this)
        // Iterates a copy because cancelHandler removes keys from the map.
        for (key in handlerIds.keys.toList()) {
            cancelHandler(key)
        }

        if (clearView) {
            view = null
        }
    }

    /**
     * Execute given SyncCommands that do not involve Authentication
     *
     * @param syncResponseEvent Event triggered when all SyncCommands are processed
     * @param syncCommands List of SyncCommands to execute
     * @param key Optional Key used to cancel this process
     */
    fun executeAuthlessCommand(syncResponseEvent: SyncController, syncCommands: List<SyncCommand>, key: String? = null) {
        // Without a key, the event class name is used, so a second run for the same event type
        // cancels the first.
        val handlerKey = key ?: syncResponseEvent.javaClass.simpleName

        cancelHandler(handlerKey)
        syncService?.let {
            it.registerListener(this)
            val id = it.syncWithoutAuthentication(syncResponseEvent, syncCommands)
            // A null id leaves the run untracked, so it can't be cancelled by key.
            id?.let {
                handlerIds.put(handlerKey, id)
            }
        }
    }

    /**
     * Execute given QueuedSyncCommand
     *
     * @param syncResponseEvent Event triggered when SyncCommand has executed
     * @param syncCommand QueuedSyncCommand
     */
    fun executeSyncHandler(syncResponseEvent: SyncController, syncCommand: QueueableSyncCommand) {
        syncService?.let {
            it.registerListener(this)
            it.executeSimpleCommand(syncResponseEvent, syncCommand)
        }
    }

    /**
     * Execute a given StatsCommand
     *
     * @param syncResponseEvent Event triggered when SyncCommand has executed
     * @param syncCommand StatCommand to execute
     */
    fun executeStatsHandler(syncResponseEvent: SyncController, syncCommand: SimpleSyncCommand) {
        syncService?.let {
            it.registerListener(this)
            it.executeBatchCommand(syncResponseEvent, syncCommand)
        }
    }

    /**
     * Execute given SyncCommands that involve Authentication
     *
     * @param syncResponseEvent Event triggered when all SyncCommands are processed
     * @param syncCommands List of SyncCommands to execute
     * @param key Optional Key used to cancel this process
     */
    fun executeSyncCommands(syncResponseEvent: SyncController, syncCommands: List<SyncCommand>, key: String? = null) {
        val handlerKey = key ?: syncResponseEvent.javaClass.simpleName

        cancelHandler(handlerKey)
        syncService?.let {
            it.registerListener(this)
            val id = it.syncWithAuthentication(syncResponseEvent, syncCommands)
            id?.let {
                handlerIds.put(handlerKey, id)
            }
        }
    }

    /**
     * Launch given code in the coroutine scope of coroutineContextProvider.
     */
    fun runInBackground(code: () -> Unit) {
        // Returns at once; code runs later in that scope, and its exceptions go to the scope, not
        // to the caller.
        coroutineContextProvider.mainScope.launch {
            code()
        }
    }
}
