/*
 * Lets a user create or edit a certificate. It reads the stored certificate and the certificate
 * types on the IO scope, shows them on the main scope, and sends saves or type refreshes through
 * startSyncAlternate. Results come back on the main thread as event-bus events, told apart by
 * request type: EntityNoneRequest carries a save result and EntityEmptyListRequest a type refresh.
 * existingCertificate is shared state set while loading, and saveCertificate reads it to choose
 * update or create, so loadCertificates should run first.
 */
package app.profile.certificate.edit

import com.branera.core.model.profile.certificates.CertificateType
import com.branera.core.model.profile.certificates.UserCertificate

import com.branera.branera.R
import app.storage.scope.CoroutineContextProvider
import app.sync.handler2.BaseSyncPresenter
import app.sync.handler2.SyncServiceProvider
import app.command.certificate.CreateUserCertificateCommand
import app.command.certificate.GetPossibleCertificatesCommand
import app.command.certificate.UpdateUserCertificateCommand
import app.player.request.entity.EntityEmptyListRequest
import app.player.request.entity.EntityNoneRequest
import app.profile.certificate.repo.UserCertificateRepository
import app.storage.profile.certificates.CertificateTypeTable

import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class CertificateEditPresenter(
    syncServiceProvider: SyncServiceProvider,
    view: CertificateEditView?,
    coroutineContextProvider: CoroutineContextProvider,
    val existingCertificateId: String?,
    val trainingsManager: UserCertificateRepository,
    val certificateTypeDao: CertificateTypeTable,
    val getAllPossibleCertificatesCommand: GetPossibleCertificatesCommand,
    val createNewUserCertificateCommand: CreateUserCertificateCommand,
    val updateExistingUserCertificateCommand: UpdateUserCertificateCommand
) : BaseSyncPresenter<CertificateEditPresenter.CertificateEditView>(
    syncServiceProvider,
    view,
    coroutineContextProvider
) {

    /**
     * Set only by loadExistingCertificate. While it is null, saves go through the create command
     * and the type list gets a leading placeholder.
     */
    var existingCertificate: UserCertificate? = null

    interface CertificateEditView {
        fun showProgress(progressStringId: Int)
        fun showCertificateTypes(
            certificateTypes: List<CertificateType>,
            existingCertificate: UserCertificate?
        )

        fun showSaveSuccess()
        fun showSaveFailure()
        fun showEmptyState()
    }

    /**
     * Merges the form into the stored certificate field by field: a non-null incoming value wins
     * and a null keeps the stored one. For example, stored provider A and date D with incoming
     * provider null and date E gives provider A and date E. With no stored certificate, the
     * incoming object is saved as it is.
     */
    fun saveCertificate(userCertificate: UserCertificate) {
        view?.showProgress(R.string.activity_user_profile_certificate_progress_saving)

        val certificateToSave = existingCertificate ?: userCertificate
        certificateToSave.certificateType =
            userCertificate.certificateType ?: certificateToSave.certificateType
        certificateToSave.provider = userCertificate.provider ?: certificateToSave.provider
        certificateToSave.date = userCertificate.date ?: certificateToSave.date

        if (existingCertificate != null) {
            updateExistingUserCertificateCommand.entity = certificateToSave
            startSyncAlternate(EntityNoneRequest(), listOf(updateExistingUserCertificateCommand))
        } else {
            createNewUserCertificateCommand.entity = certificateToSave
            startSyncAlternate(EntityNoneRequest(), listOf(createNewUserCertificateCommand))
        }
    }

    fun loadCertificateTypes(): Deferred<MutableList<CertificateType>> =
        coroutineContextProvider.ioScope.async {
            return@async certificateTypeDao.getAll().toMutableList()
        }

    fun loadExistingCertificate() =
        coroutineContextProvider.ioScope.async {
            existingCertificate = trainingsManager.findById(existingCertificateId)
        }

    fun loadCertificates(refreshFromWeb: Boolean) {
        view?.showProgress(R.string.activity_user_profile_progress_loading)
        coroutineContextProvider.mainScope.launch {
            // The certificate is awaited before the types because it decides whether a placeholder
            // is added, and it is passed to the view.
            loadExistingCertificate().await()
            val certificateTypes: MutableList<CertificateType> = loadCertificateTypes().await()
            // Emptiness is taken before the placeholder is added, so it reflects only the stored
            // types, and both the refresh request and the empty state go by it.
            var certificateTypesIsEmpty = certificateTypes.isEmpty()

            if (!certificateTypesIsEmpty) {
                view?.run {
                    // Only a new certificate gets the leading placeholder; an existing one is
                    // shown with its own type. Nothing is added or shown when the view is gone.
                    existingCertificate ?: certificateTypes.add(
                        0,
                        //TODO: do we really want these hacks?
                        CertificateType(
                            id = "",
                            name = "Select a certificate"
                        )
                    )
                    showCertificateTypes(certificateTypes, existingCertificate)
                }
            }
            // With a refresh, the empty state is left to onEvent, which learns from the request
            // whether the local list was empty.
            if (refreshFromWeb) {
                fetchCertificateTypesFromWeb(certificateTypesIsEmpty)
                return@launch
            }

            if (certificateTypesIsEmpty) {
                view?.showEmptyState()
            }
        }
    }

    fun fetchCertificateTypesFromWeb(isEmptyList: Boolean) {
        startSyncAlternate(
            EntityEmptyListRequest(isEmptyList),
            listOf(getAllPossibleCertificatesCommand)
        )
    }

    /**
     * If stored types were already shown, the result is ignored. Otherwise a success reloads from
     * the database without another refresh, so it cannot loop, and a failure shows the empty
     * state.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: EntityEmptyListRequest) {
        if (!event.emptyList) {
            return
        }
        if (event.isSuccessful) {
            loadCertificates(false)
            return
        }
        view?.showEmptyState()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: EntityNoneRequest) {
        if (event.isSuccessful) {
            view?.showSaveSuccess()
        } else {
            view?.showSaveFailure()
        }
    }
}
