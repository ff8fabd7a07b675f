/*
 * Defines per-entity saved-item handling: lookup, eligibility check, starting and removing
 * downloads, and pause notification, with DownloadResult reporting each start.
 */
package app.download

import com.branera.core.model.SavedItem

interface SavedItemDataManager<E, C> {
    fun removeDownload(entity: E?)
    fun canDownload(entity: E?): Boolean
    fun beginDownload(entity: E): Pair<DownloadResult, SavedItem?>
    fun getSavedItem(entity: E?): SavedItem?
    fun notifyIfDownloading(savedItem: SavedItem?)
    enum class DownloadResult {
        SUCCESS, LIMIT_REACHED, ERROR
    }

}
