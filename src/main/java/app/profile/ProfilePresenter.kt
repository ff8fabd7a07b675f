/*
 * Loads the locally stored user for the profile screen, builds a display name and hands both to
 * the view. It can also refresh basic, about and location info through sync commands. The database
 * read runs in the IO scope and is awaited inside the main scope, so every view callback is made
 * from the main scope. An event-bus subscription reloads from the local store, without a web
 * refresh, when a TypeRequest of type ALL arrives. Logout clears the session, then opens the
 * launcher activity.
 */
package app.profile

import android.content.Intent
import app.command.profile.GetUserProfileAboutInfoCommand
import app.command.profile.GetUserProfileBasicInfoCommand
import app.command.profile.GetUserProfileLocationInfoCommand
import app.fragment.core.CoreMobileFragment
import app.playback.settings.AppSettings
import app.player.request.RequestType as ContentType
import app.player.request.TypeRequest
import app.session.UserSession
import app.storage.profile.UserDao
import app.storage.scope.CoroutineContextProvider
import app.sync.handler2.BasePresenter
import app.sync.handler2.SyncServiceProvider
import app.util.AppUtils
import com.branera.core.launcher.LauncherActivity
import com.branera.core.model.profile.User
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.ThreadMode
import org.greenrobot.eventbus.Subscribe

class ProfilePresenter(private val parameterManager: AppSettings,
                       private val session: UserSession,
                       private val userDao: UserDao,
                       private val basicInfoCommand: GetUserProfileBasicInfoCommand,
                       private val aboutInfoCommand: GetUserProfileAboutInfoCommand,
                       private val locationInfoCommand: GetUserProfileLocationInfoCommand,
                       profileView: ProfileView?,
                       syncServiceProvider: SyncServiceProvider,
                       coroutineContextProvider: CoroutineContextProvider):
        BasePresenter<ProfilePresenter.ProfileView>(
                syncServiceProvider,
                profileView,
                coroutineContextProvider) {

    /**
     * Callbacks the presenter drives; view is nullable, so each call is skipped once no view is
     * attached.
     */
    interface ProfileView {
        fun showUser(name: String, user: User)
        fun onLoggedOut()
        fun onSyncNeeded()
    }

    /**
     * When refreshFromWeb is true, syncing starts only after the local user has been shown and the
     * SSO check has run.
     */
    fun loadUserProfile(refreshFromWeb: Boolean) {
        coroutineContextProvider.mainScope.launch {
            val u = fetchUserDeferred().await()
            if (u != null) {
                var name = ""
                if (!AppUtils.isValidEmail(u.firstName)) {
                    name += u.firstName
                }

                if (!AppUtils.isValidEmail(u.lastName)) {
                    name += " ${u.lastName}"
                }

                // Mutates the loaded User in place, so the view receives the fallback email.
                if (u.email == null) {
                    u.email = parameterManager.getLastKnownUserEmail()
                }

                view?.showUser(name.trim(), u)
            }

            // Runs even when no user was found.
            if (parameterManager.isSsoLogin) {
                view?.onSyncNeeded()
            }

            if (refreshFromWeb) {
                syncAllCommands()
            }
        }
    }

    /**
     * Clears the session before starting the launcher.
     */
    fun logout(fragment: CoreMobileFragment) {
        session.onLogout()
        val intent = Intent(fragment.requireContext(), LauncherActivity::class.java)
        fragment.startActivity(intent)
        view?.onLoggedOut()
    }

    /**
     * Looks the user up by the last known uuid; the result is null when the DAO finds no match.
     */
    private fun fetchUserDeferred(): Deferred<User?> = coroutineContextProvider.ioScope.async {
        userDao.getUserByUuid(parameterManager.lastKnownUserUuid)
    }

    private fun syncAllCommands() {
        executeSyncCommands(
            TypeRequest(ContentType.ALL),
            listOf(basicInfoCommand, aboutInfoCommand, locationInfoCommand)
        )
    }

    /**
     * Delivered on a background thread, but loadUserProfile launches into mainScope, so view calls
     * still stay in the main scope; passing false avoids starting another sync.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    fun onEvent(event: TypeRequest) {
        when (event.type) {
            ContentType.ALL -> {
                loadUserProfile(false)
            }
            else -> {}
        }
    }
}
