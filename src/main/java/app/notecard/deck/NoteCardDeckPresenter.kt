/*
 * Loads the decks for one Content from the local table off the main thread and hands them to
 * ViewCallbacks. On a first load outside saved-only mode, it also starts a sync through the shared
 * LegacyGetDecksForCourseCommand. When that sync ends, a DecksSyncEvent for this content id
 * triggers another local reload. In saved-only mode the list keeps only decks that have a saved
 * item, and successful saved-item events cause a reload. Opening a deck requires that it be
 * reachable, meaning online or downloaded, and that the user's subscription can access paid
 * content unless the content is free.
 */
package app.notecard.deck

import analytics.Indexed
import app.cache.saveditem.NoteCardDeckSavedItemManager
import app.data.notecard.NoteCardDeckTable
import app.events.saved.SavedItemFailedEvent
import app.fragment.core.CoreMobileFragment
import app.network.NetworkObserver
import app.notecard.deck.command.LegacyGetDecksForCourseCommand
import app.notecard.event.DecksSyncEvent
import app.playback.settings.AppSettings
import app.storage.scope.CoroutineContextProvider
import app.sync.handler2.BaseSyncPresenter
import app.sync.handler2.SyncServiceProvider
import com.branera.core.model.SavedItem
import com.branera.core.model.SavedItemType
import com.branera.core.model.keyword.Key
import com.branera.core.model.keyword.KeyRes
import com.branera.branera.R
import com.branera.branera.model.Content
import com.branera.branera.model.NoteCardDeck
import com.branera.branera.notecard.NoteCardDetailActivity
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class NoteCardDeckPresenter(
    private val parameterManager: AppSettings,
    private val getDecksForCourseCommand: LegacyGetDecksForCourseCommand,
    private val noteCardDeckDao: NoteCardDeckTable,
    private val networkChecker: NetworkObserver,
    private val content: Content,
    private val deckSavedItemManager: NoteCardDeckSavedItemManager,
    private val showOnlySavedItems: Boolean,
    private val navigationMethod: Indexed,
    coroutineContextProvider: CoroutineContextProvider,
    serviceProvider: SyncServiceProvider
) : BaseSyncPresenter<NoteCardDeckPresenter.ViewCallbacks>(
    serviceProvider,
    null,
    coroutineContextProvider,
    showOnlySavedItems
) {

    interface ViewCallbacks {
        fun showDecks(noteCardDeckList: List<NoteCardDeck>)

        fun showMessage(key: Key)

        fun onSyncRequired()

        fun onAccessDenied()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: DecksSyncEvent) {
        // A refresh event for a different content id falls through to the isSyncRequired check.
        if (event.isRefresh && event.contentId == content.id) {
            refreshDecks(false)
        } else if (event.isSyncRequired) {
            view?.onSyncRequired()
        }
    }

    fun isDeckAvailable(deck: NoteCardDeck): Boolean {
        val savedItem = deckSavedItemManager.getSavedItem(deck)
        // && binds before ||, so a deck is available when the device is online, or when it has a
        // saved item that is downloaded; offline with a saved but undownloaded deck gives false.
        return networkChecker.isConnected() || savedItem != null && savedItem.isDownloaded
    }

    fun openDeck(fragment: CoreMobileFragment, model: NoteCardDeck) {
        // Free content always opens; paid content needs a subscription state that can access it.
        if (!content.free && !parameterManager.getUserSubscriptionState().canAccessPaidContent) {
            view?.onAccessDenied()
        } else {
            // A detached fragment has no context, so nothing is started.
            fragment.context?.let {
                fragment.startActivityForResult(NoteCardDetailActivity.createIntent(it, showOnlySavedItems, model), 0)
            }
        }
    }

    fun saveDeckList(syllabusList: List<NoteCardDeck>) {
        syllabusList.forEach {
            deckSavedItemManager.beginDownload(it)
        }
    }

    /**
     * The table query and the saved-item lookups run on the IO scope and never on the main thread.
     */
    fun loadDecks(): Deferred<List<NoteCardDeck>> = coroutineContextProvider.ioScope.async {
        var decks: List<NoteCardDeck> = noteCardDeckDao.findByAssociatedIdOrderedByAccess(content.id)
        // Keeps any deck that has a saved item record, whether downloaded or not.
        if (decks.isNotEmpty() && showOnlySavedItems) {
            decks = decks.filter {
                val savedItem = deckSavedItemManager.getSavedItem(it)
                savedItem != null
            }
        }
        return@async decks
    }

    fun refreshDecks(firstTry: Boolean) {
        coroutineContextProvider.mainScope.launch {
            val decks = loadDecks().await()
            // An empty result leaves the previously shown list in place.
            if (decks.isNotEmpty()) {
                view?.showDecks(decks)
            }
            // On a first try outside saved-only mode, an empty result triggers a sync instead of
            // the message; for example, refreshDecks(false) with no decks shows "no content".
            if (firstTry && !showOnlySavedItems) {
                postDeckRequest(decks.isEmpty())
            } else if (decks.isEmpty()) {
                view?.showMessage(KeyRes(R.string.content_notecard_list_no_content))
            }
        }
    }

    fun onSavedItemChanged(savedItem: SavedItem) {
        if (savedItem.savedItemType == SavedItemType.NOTECARD) {
            // Only downloaded NOTECARD items cause a reload.
            if (savedItem.isDownloaded) {
                refreshDecks(false)
            }
        }
    }

    fun onDeckClicked(fragment: CoreMobileFragment, model: NoteCardDeck) {
        // Clicks on unavailable decks are ignored without feedback.
        if (isDeckAvailable(model)) {
            openDeck(fragment, model)
        }
    }

    fun postDeckRequest(fromUser: Boolean) {
        val contentId = content.id
        // Without a content id, no sync is started.
        if (contentId != null) {
            // The single command instance is changed in place before each request.
            getDecksForCourseCommand.entity = content
            getDecksForCourseCommand.filterableUserId = parameterManager.lastKnownUserUuid

            startSyncAlternate(
                DecksSyncEvent(
                    contentId,
                    fromUser
                ),
                ArrayList(listOf(getDecksForCourseCommand))
            )
        }
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    fun onEventMainThread(event: SavedItemFailedEvent) {
        // The event arrives on a background thread; refreshDecks then switches to mainScope
        // itself.
        if (showOnlySavedItems && !event.error) {
            onSavedItemChanged(event.savedItem)
        }
    }
}
