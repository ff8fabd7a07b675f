/*
 * Presenter that keeps a user profile in step between the local database and a remote sync
 * service. fetchUser shows the stored user for the last known UUID, then optionally starts a get
 * sync. A successful get sync, reported over the event bus, reloads from the database without
 * another web request, so it does not loop. updateUser sends edited data as a list-type request,
 * whose result is reported as success or failure. currentUser, set by fetchUser, supplies the
 * userId for updates.
 */
package app.profile.sync

import app.player.request.RequestType as ContentType2
import app.player.request.TypeListRequest
import app.player.request.TypeRequest
import app.playback.settings.AppSettings
import app.storage.profile.UserDao
import app.storage.scope.CoroutineContextProvider
import app.sync.command.AbstractGetSyncCommand
import app.sync.handler2.BasePresenter
import app.sync.handler2.SyncServiceProvider
import com.branera.core.model.profile.User
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class UserProfileSync(
    provider: SyncServiceProvider,
    callback: ProfileSyncCallback?,
    coroutineContextProvider: CoroutineContextProvider,
    private val syncType: ContentType2,
    private val getCommand: AbstractGetSyncCommand<User>,
    private val updateCommand: AbstractGetSyncCommand<User>,
    private val parameterManager: AppSettings,
    private val userDao: UserDao
) : BasePresenter<UserProfileSync.ProfileSyncCallback>(provider, callback, coroutineContextProvider) {

    private var currentUser: User? = null

    private val callback get() = view

    /**
     * Runs the DAO query on the IO scope; the Deferred may complete with null when nothing is
     * found.
     */
    fun loadUserAsync(): Deferred<User?> {
        return coroutineContextProvider.ioScope.async { userDao.getUserByUuid(parameterManager.lastKnownUserUuid) }
    }

    fun fetchUser(refreshFromWeb: Boolean) {
        coroutineContextProvider.mainScope.launch {
            // A null result clears currentUser and skips showUser.
            currentUser = loadUserAsync().await()?.also { callback?.showUser(it) }
            if (refreshFromWeb) {
                syncGetUser()
            }
        }
    }

    fun syncGetUser() {
        executeSyncCommands(TypeRequest(syncType), listOf(getCommand))
    }

    /**
     * userId is copied from the cached currentUser, so without an earlier fetchUser it becomes
     * null; a null container is still assigned as the command's entity.
     */
    fun updateUser(userContainer: User?) {
        callback?.showSaving()
        userContainer?.apply {
            userId = currentUser?.userId
        }
        // The single updateCommand instance holds the entity for this request, replacing any
        // earlier one.
        updateCommand.entity = userContainer
        executeSyncCommands(TypeListRequest(syncType), listOf<AbstractGetSyncCommand<User>>(updateCommand))
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    fun onEvent(event: TypeRequest) {
        // Only a successful get sync of this type triggers a reload; refreshFromWeb false keeps
        // the reload from starting another sync.
        if (event.type == syncType && event.isSuccessful) {
            fetchUser(refreshFromWeb = false)
        }
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    @Suppress("unused")
    fun onEvent(event: TypeListRequest) {
        // List requests are the update path; their outcome goes to the success or failure callback
        // through runInBackground.
        if (event.type == syncType) {
            runInBackground {
                if (event.isSuccessful) {
                    callback?.showSyncSuccess()
                } else {
                    callback?.showSyncFailure()
                }
            }
        }
    }

    interface ProfileSyncCallback {
        fun showSaving()

        fun showSyncSuccess()

        fun showSyncFailure()

        fun showUser(userContainer: User)
    }


}
