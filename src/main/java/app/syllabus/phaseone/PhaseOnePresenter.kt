/*
 * Tells the view to show the phase one upgrade when a status event or a local setting enables it.
 * onEvent runs on an EventBus background thread and combines the event result with the migration
 * setting before calling loadPhaseOne. loadPhaseOne returns early once the upgrade banner has been
 * dismissed. Otherwise it calls the view inside the main scope. reload passes false, so it never
 * reaches the view.
 */
package app.syllabus.phaseone

import h.d.b.e0.a.migration.GetPhaseOneStatusCommand
import app.playback.settings.AppSettings
import app.storage.scope.CoroutineContextProvider
import app.sync.handler2.BasePresenter
import app.sync.handler2.SyncServiceProvider
import app.events.flag.StatusEvent
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class PhaseOnePresenter(provider: SyncServiceProvider, view: PhaseOneView, coroutineContextProvider: CoroutineContextProvider, val parameterManager: AppSettings, val getPhaseOneStatusCommand: GetPhaseOneStatusCommand) : BasePresenter<PhaseOnePresenter.PhaseOneView>(provider, view, coroutineContextProvider) {

    interface PhaseOneView {
        fun onPhaseOneEnabled()
    }

    fun loadPhaseOne(phaseOneEnabled: Boolean) {
        if (parameterManager.isHasDismissedUpgradeBanner()) return

        // The view callback is launched on the main scope, even when loadPhaseOne is called from
        // the background event handler.
        coroutineContextProvider.mainScope().launch {
            if (phaseOneEnabled) {
                view?.onPhaseOneEnabled()
            }
        }
    }

    fun reload() {
        loadPhaseOne(false)
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    fun onEvent(event: StatusEvent) {
        // Either source is enough: a finished event carrying true, or isEnablePhaseOneMigration.
        loadPhaseOne(event.isEnabled || parameterManager.isEnablePhaseOneMigration)
    }
}

/**
 * True when the status sync succeeded and the server reported phase one as enabled.
 */
private val StatusEvent.isEnabled: Boolean
    get() = isFinished && getEntity<Boolean?>(Boolean::class.javaObjectType) == true
