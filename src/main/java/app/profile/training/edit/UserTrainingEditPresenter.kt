/*
 * Drives a screen that creates or edits a user training. loadData loads the stored training by id
 * and then the stored training types off the main thread, hands both to the view, and may start a
 * sync of the type list. saveTraining merges the form's values into the loaded training, or uses
 * the form's object when none is loaded, then runs an update or a create command. Results come
 * back as event-bus events: list-request events reload the data or show the empty state, and
 * detail-request events report whether the save succeeded.
 */
package app.profile.training.edit

import com.branera.branera.R.string as StringRes
import app.player.request.training.TrainingDetailRequest
import app.player.request.training.TrainingEmptyListRequest
import app.storage.scope.CoroutineContextProvider
import app.sync.handler2.BasePresenter
import app.sync.handler2.SyncServiceProvider
import app.training.data.UserTrainingRepository
import app.training.db.TrainingTypeTable
import command.training.CreateUserTrainingCommand
import command.training.GetAllPossibleTrainingsCommand
import command.training.UpdateUserTrainingCommand
import com.branera.core.model.profile.trainings.TrainingType
import com.branera.core.model.profile.trainings.UserTraining
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class UserTrainingEditPresenter(syncServiceProvider: SyncServiceProvider, view: UserTrainingEditPresenter.TrainingEditView?,
                                coroutineContextProvider: CoroutineContextProvider,
                                private val existingTrainingId: String?,
                                private val trainingsManager: UserTrainingRepository,
                                private val trainingTypeDao: TrainingTypeTable,
                                private val getAllPossibleTrainingsCommand: GetAllPossibleTrainingsCommand,
                                private val createNewUserTrainingCommand: CreateUserTrainingCommand,
                                private val updateExistingUserTrainingCommand: UpdateUserTrainingCommand
) : BasePresenter<UserTrainingEditPresenter.TrainingEditView>(syncServiceProvider, view, coroutineContextProvider) {

    /**
     * Filled by loadExistingTraining on the IO scope. saveTraining uses it to choose update over
     * create, so it stays null, and a save creates, until loadData has run.
     */
    var existingTraining: UserTraining? = null

    fun saveTraining(toSave: UserTraining) {
        view?.showMessage(StringRes.activity_user_profile_training_progress_saving)
        val training = existingTraining ?: toSave
        // Non-null form fields override the loaded training, which is changed in place, while null
        // fields keep the stored value. With no loaded training, each assignment just keeps
        // toSave's own value.
        training.trainingType = toSave.trainingType ?: training.trainingType
        training.start = toSave.start ?: training.start
        training.provider = toSave.provider ?: training.provider

        if (existingTraining != null) {
            updateExistingUserTrainingCommand.entity = training
            executeSyncCommands(TrainingDetailRequest(training.id ?: ""), listOf(updateExistingUserTrainingCommand))
        } else {
            createNewUserTrainingCommand.entity = training
            executeSyncCommands(TrainingDetailRequest(training.id ?: ""), listOf(createNewUserTrainingCommand))
        }
    }

    fun loadTrainingTypes(): Deferred<MutableList<TrainingType>> {
        return coroutineContextProvider.ioScope().async {
            return@async trainingTypeDao.getAll().toMutableList()
        }
    }

    fun loadExistingTraining(): Deferred<Unit> {
        return coroutineContextProvider.ioScope().async {
            existingTraining = trainingsManager.findTraining(existingTrainingId)
        }
    }

    fun loadData(refreshFromWeb: Boolean) {
        view?.showMessage(StringRes.activity_user_profile_progress_loading)
        coroutineContextProvider.mainScope().launch {
            // Awaited before the types so that both the placeholder decision and showTrainingTypes
            // see the loaded training.
            loadExistingTraining().await()
            val types = loadTrainingTypes().await()
            if (types.isEmpty().not()) {
                view?.let { v ->
                    if (existingTraining == null) {
                        // The placeholder entry is added only for a new training, and only when
                        // the stored list is non-empty.
                        types.add(0, TrainingType("", "Select a type"))
                    }
                    v.showTrainingTypes(types, existingTraining)
                }
            }
            if (refreshFromWeb) {
                // isEmpty still reflects the stored list, because the placeholder is only ever
                // added to a non-empty list. An empty store sends emptyList = true, and a
                // successful reply then calls loadData(false), which cannot start another fetch.
                fetchTrainingTypes(types.isEmpty())
            } else {
                if (types.isNullOrEmpty()) {
                    view?.showEmptyState()
                }
            }
        }
    }

    fun fetchTrainingTypes(emptyList: Boolean) {
        executeSyncCommands(TrainingEmptyListRequest(emptyList), listOf(getAllPossibleTrainingsCommand))
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: TrainingEmptyListRequest) {
        // Replies with emptyList = false come from refreshes made while types were already shown,
        // so they are ignored.
        if (event.emptyList) {
            if (event.isSuccessful) {
                loadData(false)
            } else {
                view?.showEmptyState()
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: TrainingDetailRequest) {
        if (event.isSuccessful) {
            view?.showSaveSuccess()
        } else {
            view?.showSaveError()
        }
    }

    interface TrainingEditView {
        fun showEmptyState()

        fun showSaveSuccess()

        fun showSaveError()

        fun showMessage(msgResId: Int)

        fun showTrainingTypes(types: List<TrainingType>, value: UserTraining?)
    }
}
