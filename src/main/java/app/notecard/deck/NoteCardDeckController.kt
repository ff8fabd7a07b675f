/*
 * Specializes the download presenter for one note card deck. A saved item counts as belonging to
 * the deck only when it is a NOTECARD item and its id matches the bound deck's id. It also
 * supplies the string shown when the deck is already downloaded.
 */
package app.notecard.deck

import app.cache.saveditem.NoteCardDeckSavedItemManager
import app.network.NetworkObserver
import app.storage.scope.CoroutineContextProvider
import app.sync.handler2.SyncServiceProvider
import app.syllabus.download.ContentDownloadPresenter
import com.branera.core.model.SavedItem
import com.branera.core.model.SavedItemType
import com.branera.branera.R
import com.branera.branera.model.NoteCardDeck

class NoteCardDeckController(savedItemManager: NoteCardDeckSavedItemManager, syncServiceProvider: SyncServiceProvider, coroutineContextProvider: CoroutineContextProvider, networkChecker: NetworkObserver) : ContentDownloadPresenter<NoteCardDeck>(savedItemManager, networkChecker, coroutineContextProvider, syncServiceProvider) {

    override fun matchesSavedItem(savedItem: SavedItem): Boolean {
        // The comparison is case-sensitive, and with no bound entity it compares against null, so
        // it returns false.
        return savedItem.savedItemType == SavedItemType.NOTECARD && savedItem.savedItemId.equals(entity?.id, false)
    }

    override fun getDownloadedTextRes(): Int
        = R.string.content_notecard_list_notecard_already_downloaded
}
