/*
 * Loads the current user's certificates from the local repository and pushes them to the view. It
 * also runs sync commands that fetch all certificates or delete one. Completion comes back as
 * EventBus events: a successful fetch reloads locally without refetching, and a successful delete
 * reloads and then fetches from the web again. Repository reads run in the IO scope, and view
 * updates run in the main scope.
 */
package app.profile.certificates

import app.playback.settings.AppSettings
import app.profile.certificate.repo.UserCertificateRepository
import app.player.request.entity.EntityAllRequest
import app.player.request.entity.EntityIdRequest
import app.storage.scope.CoroutineContextProvider
import app.command.certificate.DeleteUserCertificateCommand
import app.command.certificate.GetUserCertificatesCommand
import app.sync.handler2.BasePresenter
import app.sync.handler2.SyncServiceProvider
import com.branera.core.model.profile.certificates.UserCertificate
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class UserCertificatesPresenter constructor(
        syncServiceProvider: SyncServiceProvider,
        view: UserCertificatesView?,
        coroutineContextProvider: CoroutineContextProvider,
        private val certificatesManager: UserCertificateRepository,
        private val parameterManager: AppSettings,
        private val getAllUserCertificatesCommand: GetUserCertificatesCommand,
        private val deleteExistingUserCertificateCommand: DeleteUserCertificateCommand
) : BasePresenter<UserCertificatesPresenter.UserCertificatesView>(syncServiceProvider, view, coroutineContextProvider) {

    fun deleteCertificate(entity: UserCertificate) {
        // The entity is stored on the shared command instance before the command is queued.
        deleteExistingUserCertificateCommand.entity = entity

        // A null id is sent as an empty-string request id.
        executeSyncCommands(EntityIdRequest(entity.id ?: ""), listOf(deleteExistingUserCertificateCommand))
    }

    fun loadCertificates() = coroutineContextProvider.ioScope().async {
        certificatesManager.findByUserId(parameterManager.lastKnownUserUuid)
    }

    fun refresh(refreshFromWeb: Boolean, scrollRefresh: Boolean = false) {
        coroutineContextProvider.mainScope().launch {
            val certificates = loadCertificates().await()

            // A scroll refresh skips pushing results to the view but can still start a web fetch.
            if (!scrollRefresh)
                view?.onCertificatesLoaded(certificates)

            if (refreshFromWeb)
                fetchCertificates()
        }
    }

    fun fetchCertificates() {
        executeSyncCommands(EntityAllRequest(), listOf(getAllUserCertificatesCommand))
    }

    //------------------------------------------
    // EventBus
    //------------------------------------------

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    fun onEvent(event: EntityAllRequest) {
        // This arrives on a background thread. refresh(false) only reloads local data, so a
        // successful fetch cannot start another fetch.
        if (event.isSuccessful)
            refresh(false)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: EntityIdRequest) {
        if (event.isSuccessful)
            // The web fetch started here ends in an EntityAllRequest event, which reloads once
            // more without fetching and so ends the chain.
            refresh(true)
    }

    interface UserCertificatesView {
        fun onCertificatesLoaded(certificates: List<UserCertificate>)
    }
}
