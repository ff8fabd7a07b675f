/*
 * Adapts ContentDownloadPresenter to LannoZa items by supplying the already-downloaded message
 * resource and the rule for recognising this entity's saved item.
 */
package app.lannoza.list

import app.cache.saveditem.LannoZaSavedItemManager
import app.network.NetworkObserver
import app.storage.scope.CoroutineContextProvider
import app.sync.handler2.SyncServiceProvider
import app.syllabus.download.ContentDownloadPresenter
import com.branera.core.model.SavedItem
import com.branera.core.model.SavedItemType
import com.branera.branera.R
import com.branera.branera.model.LannoZa

class LannoZaController(savedItemManager : LannoZaSavedItemManager,
                           syncServiceProvider : SyncServiceProvider,
                           coroutineContextProvider: CoroutineContextProvider,
                           networkChecker: NetworkObserver) : ContentDownloadPresenter<LannoZa>(savedItemManager, networkChecker, coroutineContextProvider, syncServiceProvider) {

    private val alreadyDownloadedTextRes = R.string.content_lannoza_list_lannoza_already_downloaded

    override fun getDownloadedTextRes(): Int
        = alreadyDownloadedTextRes

    /**
     * Matches only LANNOZA saved items whose id string equals the entity id as text. For example,
     * entity id 42 matches savedItemId "42". With no entity, the comparison is against the string
     * "null".
     */
    override fun matchesSavedItem(savedItem: SavedItem) : Boolean {
        return savedItem.savedItemType == SavedItemType.LANNOZA &&
                savedItem.savedItemId.equals(entity?.id.toString())
    }


}
