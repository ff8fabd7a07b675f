/*
 * Reads the user's trainings from the local repository and keeps them in step with the server
 * through sync commands. refreshTrainings loads on the IO scope, passes the list to the listener
 * on the main scope, and can then start a full sync. Event-bus handlers refresh again when a sync
 * request succeeds. A successful full sync only reloads the local list, while a successful delete
 * reloads and also starts a full sync.
 */
package profile.trainings

import app.playback.settings.AppSettings
import app.storage.scope.CoroutineContextProvider
import app.sync.handler2.BasePresenter
import app.sync.handler2.SyncServiceProvider
import app.training.data.UserTrainingRepository
import app.player.request.training.TrainingIdRequest
import app.player.request.training.TrainingRequest
import command.training.DeleteUserTrainingCommand
import command.training.GetAllUserTrainingsCommand
import com.branera.core.model.profile.trainings.UserTraining
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class UserTrainingsPresenter constructor(
        syncServiceProvider: SyncServiceProvider,
        view: UserTrainingsPresenter.TrainingsListener?,
        coroutineContextProvider: CoroutineContextProvider,
        private val trainingsManager: UserTrainingRepository,
        private val parameterManager: AppSettings,
        private val getAllUserTrainingsCommand: GetAllUserTrainingsCommand,
        private val deleteExistingUserTrainingCommand: DeleteUserTrainingCommand
) : BasePresenter<UserTrainingsPresenter.TrainingsListener>(syncServiceProvider, view, coroutineContextProvider) {

    fun deleteTraining(entity: UserTraining) {
        // The command holds its target as mutable state, so it must be set before executing, and
        // overlapping deletes share this one instance.
        deleteExistingUserTrainingCommand.entity = entity

        executeSyncCommands(
                TrainingIdRequest(entity.id.orEmpty()),
                listOf(deleteExistingUserTrainingCommand))
    }

    /**
     * Queries by the last known user uuid, so callers must await the Deferred to get the list.
     */
    fun loadTrainingsAsync(): Deferred<List<UserTraining>> = coroutineContextProvider.ioScope.async {
        trainingsManager.findAllTrainings(parameterManager.lastKnownUserUuid)
    }

    fun refreshTrainings(refreshFromWeb: Boolean, scrollRefresh: Boolean = false) {
        coroutineContextProvider.mainScope.launch {
            val loadedTrainings = loadTrainingsAsync().await()

            // When scrollRefresh is true, the data is reloaded but the listener is not called, and
            // only the optional sync step can still run.
            if (!scrollRefresh) {
                view?.onTrainingsLoaded(loadedTrainings)
            }

            if (refreshFromWeb) {
                syncAllTrainings()
            }
        }
    }

    fun syncAllTrainings() {
        executeSyncCommands(
                TrainingRequest(),
                listOf(getAllUserTrainingsCommand))
    }

    @Suppress("unused")
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    fun onEvent(event: TrainingRequest) {
        // This runs on a background thread, while refreshTrainings hops to the main scope. Passing
        // false reloads without starting another full sync.
        if (event.isSuccessful) {
            refreshTrainings(false)
        }
    }

    @Suppress("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: TrainingIdRequest) {
        // After a successful delete, the list is reloaded and then a full server sync is
        // requested.
        if (event.isSuccessful) {
            refreshTrainings(true, false)
        }
    }

    interface TrainingsListener {
        fun onTrainingsLoaded(trainings: List<UserTraining>)
    }
}
