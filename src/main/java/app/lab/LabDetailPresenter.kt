/*
 * Loads one lab by remote id through a sync command and shows it once the sync reports back.
 * loadLab points the command at a SyllabusItem holding only the id and runs it with a
 * LabDetailEvent. onEvent, delivered on the main thread, then reads the lab from the repository
 * and passes it to the view.
 */
package app.lab

import h.d.b.e0.a.lab.GetHolDetailCommand
import app.events.misc.LabDetailEvent
import app.lab.store.LabRepository
import app.storage.scope.CoroutineContextProvider
import app.sync.handler2.BasePresenter
import app.sync.handler2.SyncServiceProvider
import com.branera.branera.model.SyllabusItem
import com.branera.branera.model.ca.Lab
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class LabDetailPresenter constructor(val labDetailCommand: GetHolDetailCommand,
                                     private val labRemoteId: String,
                                     val offlineOnly: Boolean,
                                     val labsManager: LabRepository,
                                     serviceProvider: SyncServiceProvider,
                                     view: LabDetailView?,
                                     coroutineContextProvider: CoroutineContextProvider) : BasePresenter<LabDetailPresenter.LabDetailView>(serviceProvider, view, coroutineContextProvider) {

    fun loadLab() {
        labDetailCommand.entity = SyllabusItem(remoteId = labRemoteId)

        executeSyncCommands(LabDetailEvent(), listOf(labDetailCommand))
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: LabDetailEvent) {
        if (event.isSuccessful) {
            // Nothing is shown on failure, when the repository has no lab, or when the view is
            // null.
            labsManager.findById(labRemoteId)?.let { view?.showLab(it) }
        }
    }

    interface LabDetailView {
        fun showLab(lab: Lab)
    }
}
