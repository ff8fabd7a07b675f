package app.sync.status

import app.storage.scope.CoroutineContextProvider
import app.sync.handler2.BasePresenter
import app.sync.handler2.SyncServiceProvider
import app.events.flag.StatusEvent
import h.d.b.e0.a.migration.GetPhaseOneStatusCommand
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/** Requests status information for the application and notifies the listener on success. */
class StatusSyncController(
    syncServiceProvider: SyncServiceProvider,
    listener: StatusListener?,
    coroutineContextProvider: CoroutineContextProvider,
    private val statusCommand: GetPhaseOneStatusCommand
) : BasePresenter<StatusSyncController.StatusListener>(
    syncServiceProvider, listener, coroutineContextProvider) {

    /** Request a status update by running the status command. */
    fun requestStatus() {
        // Runs without authentication, and the outcome arrives as the StatusEvent handled below.
        executeAuthlessCommand(StatusEvent(), listOf(statusCommand))

    }

    /**
     * This is delivered on the main thread so the listener can update UI. Failed events and a null
     * view are ignored silently.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: StatusEvent) {
        if (event.isFinished) {
            view?.onStatusChanged()
        }
    }

    /** Listener interface for handling status updates. */
    interface StatusListener {
        /** Called when the status has been checked with a successful response. */
        fun onStatusChanged()
    }

}
