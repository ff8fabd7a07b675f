package app.sync.handler2

import app.events.sync.SyncController
import app.storage.scope.CoroutineContextProvider
import app.sync.command.SyncCommand
import com.branera.core.sync.service.SyncService
import kotlinx.coroutines.launch

/**
 * `BaseSyncPresenter` is an abstract class that manages synchronization tasks and integrates
 * with a specific coroutine context provider and view. This class facilitates running
 * synchronization commands and handles task cancellation and state management.
 *
 * @constructor Initializes the sync presenter with the required parameters, setting up dependencies
 * for sync services and optionally registering callbacks or listeners.
 *
 * @param provider The sync service provider that hands over the sync service once it is available.
 * @param view The UI view associated with this presenter.
 * @param register Indicates whether the presenter should automatically register itself as a
 * listener for sync service callbacks. Defaults to `true`.
 */
abstract class BaseSyncPresenter<V : Any?>(
    provider: SyncServiceProvider,
    view: V?,
    val coroutineContextProvider: CoroutineContextProvider,
    register: Boolean = true
) {
    /**
     * Stays null until the provider reports a connection. Until then cancelSync returns false and
     * both start methods do nothing.
     */
    private var syncService: SyncService? = null

    /**
     * Holds the current UI interface to be used for displaying data or updating the user interface in response to data changes.
     */
    var view: V? = null

    /**
     * Current handler identifier used for tracking the ongoing sync operation.
     * This property is set when a synchronization task is started
     * and cleared upon cancellation.
     */
    private var handlerId: String? = null

    init {
        this.view = view
        // Registration as a service listener is gated by register here. Both start methods
        // register anyway.
        provider.registerListener(object : SyncServiceCallback {
            override fun onServiceConnected(service: SyncService) {
                syncService = service
                if (register) {
                    service.registerListener(this@BaseSyncPresenter)
                }
            }
        })
    }

    /**
     * Unregisters first, then cancels through the still-held service, then drops the view.
     */
    open fun detach() {
        syncService?.unregisterListener(this@BaseSyncPresenter)
        cancelSync()
        view = null
    }

    fun cancelSync(): Boolean {
        // Passes a null handlerId when nothing was started. The id is cleared even if cancelling
        // fails.
        val result = syncService?.cancelHandler(handlerId) ?: false
        clearHandlerId()
        return result
    }

    fun clearHandlerId() {
        handlerId = null
    }

    fun startSync(syncResponseEvent: SyncController, syncCommands: List<SyncCommand>) {
        // Cancels any earlier run first, so only one handlerId is tracked.
        cancelSync()
        syncService?.let {
            it.registerListener(this@BaseSyncPresenter)
            handlerId = it.syncWithoutAuthentication(syncResponseEvent, syncCommands)
        }
    }

    fun startSyncAlternate(syncResponseEvent: SyncController, syncCommands: List<SyncCommand>) {
        cancelSync()
        syncService?.let {
            it.registerListener(this@BaseSyncPresenter)
            handlerId = it.syncWithAuthentication(syncResponseEvent, syncCommands)
        }
    }

    fun launchCoroutine(code: () -> Unit) {
        // code always runs on the main scope.
        coroutineContextProvider.mainScope.launch {
            code()
        }
    }
}
