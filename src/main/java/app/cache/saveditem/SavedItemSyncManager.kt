/*
 * Builds the list of pending downloads for three content kinds and tracks which saved items are
 * already queued. getDownloadQueue reads the not-yet-downloaded saved items for each type, looks
 * up each one's entity in the matching table and asks that type's manager for a command.
 * insertItem, updateItem and hasItem all work on one shared companion map from saved item id to
 * combination id.
 */
package app.cache.saveditem

import app.data.notecard.NoteCardDeckTable
import app.data.notecard.LannoZaTable
import app.data.notecard.SyllabusItemTable
import app.download.SavedItemStorage
import app.network.NetworkObserver
import app.storage.tables.SavedItemTable
import app.sync.command.SyncCommand
import java.util.AbstractMap.SimpleEntry
import com.branera.core.model.SavedItem
import com.branera.core.model.SavedItemType
import com.branera.branera.model.NoteCardDeck
import com.branera.branera.model.LannoZa
import com.branera.branera.model.SyllabusItem

class SavedItemSyncManager(
    private val noteCardDeckSavedItemManager: NoteCardDeckSavedItemManager,
    private val lannoZaSavedItemManager: LannoZaSavedItemManager,
    private val syllabusItemSavedItemManager: SyllabusItemSavedItemManager,
    private val savedItemDao: SavedItemTable,
    private val noteCardDeckDao: NoteCardDeckTable,
    private val lannoZaDao: LannoZaTable,
    private val syllabusItemDao: SyllabusItemTable,
    private val networkChecker: NetworkObserver,
) : SavedItemStorage {


    // Removes the id from the queue; true only if it was queued.
    override fun hasItem(savedItemId: String?): Boolean {
        // A null or blank id returns false without touching the map. Because a hit removes the
        // entry, a second call for the same id returns false.
        return !savedItemId.isNullOrBlank() && queuedItemMap.remove(savedItemId) != null
    }

    /**
     * When the saved item has a combination id, it is matched against the values of all queued
     * entries. So with {"a"→"c1"}, a call for id "b" carrying "c1" still returns true.
     */
    override fun updateItem(savedItemId: String?, savedItem: SavedItem?): Boolean {
        val key = savedItem?.combinationId ?: ""
        return if (key.isNotBlank()) {
            queuedItemMap.containsValue(key)
        } else {
            !savedItemId.isNullOrBlank() && queuedItemMap.containsKey(savedItemId)
        }
    }


    /**
     * Recomputed on every read. Saved items whose deck is not found are dropped, so every value is
     * non-null despite the nullable type.
     */
    private val noteCardEntries: List<Map.Entry<SavedItem, NoteCardDeck?>>
        get() {
            val savedItems = savedItemDao.getNotDownloadedItems(SavedItemType.NOTECARD)
            val list = mutableListOf<Map.Entry<SavedItem, NoteCardDeck?>>()

            savedItems.forEach { savedItem ->
                val deckEntity = noteCardDeckDao.findById(savedItem.savedItemId)
                if (deckEntity != null) {
                    list.add(SimpleEntry(savedItem, deckEntity))
                }
            }
            return list
        }

    private val lannoZaEntries: List<Map.Entry<SavedItem, LannoZa?>>
        get() {
            val savedItems = savedItemDao.getNotDownloadedItems(SavedItemType.LANNOZA)
            val list = mutableListOf<Map.Entry<SavedItem, LannoZa?>>()
            savedItems.forEach { savedItem ->
                val lannoZa = lannoZaDao.findById(savedItem.savedItemId?.toIntOrNull())
                if (lannoZa != null)
                    list.add(SimpleEntry(savedItem, lannoZa))
            }
            return list
        }

    private fun getSyllabusItemEntries(type: SavedItemType): List<Map.Entry<SavedItem, SyllabusItem?>> {
        val savedItems = savedItemDao.getNotDownloadedItems(type)
        val list = mutableListOf<Map.Entry<SavedItem, SyllabusItem?>>()

        savedItems.forEach { savedItem ->
            val syllabusItem = syllabusItemDao.findById(savedItem.savedItemId)
            if (syllabusItem != null) {
                list.add(SimpleEntry(savedItem, syllabusItem))
            }
        }
        return list
    }

    private val videoEntries: List<Map.Entry<SavedItem, SyllabusItem?>>
        get() = getSyllabusItemEntries(SavedItemType.VIDEO)


    /**
     * Offline, an empty list is returned. Otherwise videos come first, then LannoZa items, then
     * note card decks. The !! calls rely on the entry builders dropping unmatched rows, and the
     * companion map is not consulted here.
     */
    override fun getDownloadQueue(): List<Pair<SavedItem, SyncCommand>> {
        val queue = mutableListOf<Pair<SavedItem, SyncCommand>>()
        if (!networkChecker.isConnected()) return queue

        videoEntries.forEach {
            val downloadRequest = syllabusItemSavedItemManager.createDownloadRequest(it.value!!, it.key)
            queue.add(Pair(it.key, downloadRequest))
        }

        lannoZaEntries.forEach {
            val downloadRequest = lannoZaSavedItemManager.createDownloadRequest(it.value!!, it.key)
            queue.add(Pair(it.key, downloadRequest))
        }

        noteCardEntries.forEach {
            val downloadRequest = noteCardDeckSavedItemManager.createDownloadRequest(it.value!!, it.key)
            queue.add(Pair(it.key, downloadRequest))
        }

        return queue
    }

    /**
     * Refuses a blank id, a missing or blank combination id, or an item that updateItem already
     * reports as queued. For example, after insertItem("a", c1) succeeds, insertItem("b", c1)
     * returns false.
     */
    override fun insertItem(savedItemId: String?, savedItem: SavedItem?): Boolean {
        val value = savedItem?.combinationId ?: ""
        return when {
            savedItemId.isNullOrBlank() || value.isBlank() || updateItem(savedItemId, savedItem) -> false
            else -> {
                queuedItemMap[savedItemId] = value
                true
            }
        }
    }

    /**
     * Held in the companion object, so all instances share one map for the life of the process.
     */
    companion object {
        // Queued saved item ids mapped to their combination ids.
        val queuedItemMap = mutableMapOf<String, String>()
    }
}
