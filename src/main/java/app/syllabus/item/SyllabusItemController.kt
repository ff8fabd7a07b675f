/*
 * Download presenter for one syllabus item, built on ContentDownloadPresenter, which receives the
 * saved-item manager, network observer, coroutine context and sync service. It adds only the
 * item-specific parts: the text shown for an already downloaded item and the test that ties a
 * stored saved item to the current entity.
 */
package app.syllabus.item

import app.cache.saveditem.SyllabusItemSavedItemManager
import app.network.NetworkObserver
import app.storage.scope.CoroutineContextProvider
import app.sync.handler2.SyncServiceProvider
import app.syllabus.download.ContentDownloadPresenter
import com.branera.core.model.SavedItem
import com.branera.core.model.SavedItemType
import com.branera.branera.R
import com.branera.branera.model.SyllabusItem
import com.branera.branera.model.SyllabusItemType

class SyllabusItemController(syncServiceProvider: SyncServiceProvider,
                             savedItemManager: SyllabusItemSavedItemManager,
                             coroutineContextProvider: CoroutineContextProvider,
                             networkChecker: NetworkObserver) : ContentDownloadPresenter<SyllabusItem>(savedItemManager, networkChecker, coroutineContextProvider, syncServiceProvider) {
    override fun getDownloadedTextRes(): Int {
        // A null entity or type falls back to UNKNOWN, and every type other than VIDEO yields 0
        // instead of a string resource.
        return when (entity?.type ?: SyllabusItemType.UNKNOWN) {
            SyllabusItemType.VIDEO -> {
                R.string.content_syllabus_line_item_video_already_downloaded
            }
            else -> 0
        }
    }

    override fun matchesSavedItem(savedItem: SavedItem): Boolean {
        // The ids must match as text, compared case-sensitively because ignoreCase is false, and
        // the saved item must be of VIDEO type.
        return savedItem.savedItemId.equals(entity?.id.toString(), false) && savedItem.savedItemType == SavedItemType.VIDEO
    }
}
