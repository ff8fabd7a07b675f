/*
 * Loads a user's social links from the database and shows them, and can refresh them from the web
 * or bulk-save an edited list through startSyncAlternate. Sync results arrive on the main thread
 * as event-bus events. The request type tells a save (AllRequest) from a refresh
 * (EmptyListRequest), and each kind has its own handler that updates the view.
 */
package profile.sociallinks

import com.branera.core.model.profile.UserLink

import app.command.profile.BulkUpdateUserSocialLinksCommand
import app.command.profile.GetUserSocialLinksCommand
import app.player.request.AllRequest
import app.player.request.EmptyListRequest
import app.storage.profile.UserLinkTable
import app.storage.scope.CoroutineContextProvider
import app.sync.handler2.BaseSyncPresenter as BaseAlternateSyncPresenter
import app.sync.handler2.SyncServiceProvider

import kotlinx.coroutines.async
import kotlinx.coroutines.launch

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class SocialLinksController(
    provider: SyncServiceProvider,

    view: SocialLinksView?,
    coroutineContextProvider: CoroutineContextProvider,
    val userUUID: String,
    val userLinkDao: UserLinkTable,
    val getUserSocialLinksCommand: GetUserSocialLinksCommand,
    val updateUserSocialLinksCommand: BulkUpdateUserSocialLinksCommand
) : BaseAlternateSyncPresenter<SocialLinksController.SocialLinksView>(
    provider,
    view,
    coroutineContextProvider
) {

    interface SocialLinksView {
        fun showSaveFailure()
        fun showLinks(links: List<UserLink>)
        fun showEmptyState()
        fun showSaveSuccess()
    }

    /**
     * The whole list goes out in one bulk command, and the outcome is reported to
     * onEvent(AllRequest).
     */
    fun saveLinks(saveList: List<UserLink>) {
        updateUserSocialLinksCommand.entity = saveList
        val commands = listOf(updateUserSocialLinksCommand)
        startSyncAlternate(AllRequest(), commands)
    }

    fun loadLinksFromDatabase() = coroutineContextProvider.ioScope.async {
        return@async userLinkDao.findByUserUuid(userUUID)
    }

    fun loadLinks(refreshFromWeb: Boolean) {
        coroutineContextProvider.mainScope.launch {
            val links = loadLinksFromDatabase().await()
            if (links.isNotEmpty()) {
                view?.showLinks(links)
            }
            // The flag tells the refresh handler whether nothing was shown, so it can show the
            // empty state if the refresh fails.
            if (refreshFromWeb) {
                refreshLinksFromWeb(links.isEmpty())
                return@launch
            }
            if (links.isEmpty()) {
                view?.showEmptyState()
            }
        }
    }

    fun refreshLinksFromWeb(refreshFromWeb: Boolean) {
        val commands = listOf(getUserSocialLinksCommand)
        startSyncAlternate(EmptyListRequest(refreshFromWeb), commands)
    }

    /**
     * A successful refresh reloads from the database with no further refresh, so it does not loop;
     * this happens even when links were already shown. A failure shows the empty state only when
     * the local list was empty, which leaves any shown links in place.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: EmptyListRequest) {
        if (event.isSuccessful) {
            loadLinks(false)
            return
        }

        if (event.emptyList) {
            view?.showEmptyState()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: AllRequest) {
        if (event.isSuccessful) {
            view?.showSaveSuccess()
        } else {
            view?.showSaveFailure()
        }
    }
}
