/*
 * Defines a saved-item store with insert and update by type string, an existence check by id, and
 * pending downloads as item–command pairs.
 */
package app.download

import app.sync.command.SyncCommand
import com.branera.core.model.SavedItem

interface SavedItemStorage {
    fun updateItem(type: String?, item: SavedItem?): Boolean
    fun hasItem(id: String?): Boolean
    fun getDownloadQueue(): List<Pair<SavedItem, SyncCommand>>
    fun insertItem(type: String?, item: SavedItem?): Boolean
}
