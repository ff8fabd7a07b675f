/*
 * Measures what has been downloaded for each saved item type and whether the video download limits
 * are reached. Item ids come from two sources merged without overlap: commands known to the sync
 * service and rows in the saved item table. The sync service arrives asynchronously through a
 * provider callback; until it connects, only the table is consulted, so counts and durations may
 * be lower. Sizes are read from disk, while durations come from the syllabus item table for the
 * merged ids.
 */
package app.storage

import app.data.notecard.SyllabusItemTable
import app.storage.stats.StorageStatsProvider
import app.storage.stats.StorageStatsProvider.StorageStat
import app.storage.tables.SavedItemTable
import app.sync.handler2.SyncServiceCallback
import app.sync.handler2.SyncServiceProvider
import com.branera.core.StaticCore
import com.branera.core.model.SavedItem
import com.branera.core.model.SavedItemType
import com.branera.core.sync.service.SyncService
import java.io.File

/**
 * Calculates current storage usage
 */
class DownloadStorageManager(
    val syllabusItemDao: SyllabusItemTable,
    val savedItemDao: SavedItemTable,
    syncServiceProvider: SyncServiceProvider
) : StorageStatsProvider {

    /**
     * Stays null until the provider reports a connection.
     */
    var syncService: SyncService? = null

    init {
        syncServiceProvider.registerListener(object : SyncServiceCallback {
            override fun onServiceConnected(service: SyncService) {
                syncService = service
            }
        })
    }

    /**
     * Returns total file size in bytes
     */
    @Suppress("MemberVisibilityCanBePrivate")
    override fun getTotalSize(type: SavedItemType): Long {
        // Sum the sizes of the content file and the extras file of every item of this type
        var totalSize: Long = 0
        // Each item adds its content file and its extras file; a missing, blank or unreadable path
        // adds zero, so items lacking files never fail the sum.
        val items = savedItemDao.getItemsByType(type)
        items.forEach { item: SavedItem ->
            val contentSize = getFileSize(item.savedItemPath)
            val extrasSize = getFileSize(item.extras)
            totalSize += (contentSize + extrasSize)
        }
        return totalSize
    }

    override fun getStats(type: SavedItemType): StorageStat {
        // The count is the size of the merged id list, so items both syncing and saved are counted
        // once.
        val itemIds = getItemIds(type)
        val totalDuration = syllabusItemDao.getTotalDuration(itemIds)
        return StorageStat(type, itemIds.size, totalDuration)
    }

    override fun isLimitReached(type: SavedItemType): Boolean {
        // Only videos have limits; every other type returns false.
        return when (type) {
            SavedItemType.VIDEO -> {
                // Need to check total count and total duration time
                return isVideoLimitReached()
            }
            else -> false
        }
    }

    override fun getCount(type: SavedItemType): Int {
        return getItemIds(type).size
    }

    /**
     * Sync ids come first and are kept as given; saved ids already in that list are skipped. For
     * example, sync [a, b] and saved [b, c] give [a, b, c].
     */
    private fun getItemIds(type: SavedItemType): List<String> {
        val total = ArrayList<String>()

        // First add available and in progress sync commands
        val synced = syncService?.getCommandIdsByType(type) ?: emptyList()
        total.addAll(synced)

        // Next check the saved item table to get only the items that only exist here
        val savedItemIds = savedItemDao.getItemsByType(type).mapNotNull { savedItem ->
            savedItem.savedItemId
        }

        val uniqueSavedItemIds = savedItemIds.filterNot { savedItemId ->
            total.contains(savedItemId)
        }

        total.addAll(uniqueSavedItemIds)

        return total
    }

    /**
     * Any exception while checking or reading the file, not only a missing file, yields 0 through
     * getOrDefault.
     */
    private fun getFileSize(path: String?) = runCatching {
        if (path.isNullOrBlank()) return@runCatching 0L

        val file = File(path)

        if (!file.exists()) return@runCatching 0L

        file.length()
    }.getOrDefault(0L)

    private fun isVideoLimitReached(): Boolean {
        val videoStats = getStats(SavedItemType.VIDEO)

        // Either limit alone is enough, and both use >=, so reaching the limit exactly already
        // counts; with a count limit of 10, ten videos block further downloads.
        val durationReached = videoStats.duration >= StaticCore.downloadLengthLimitSeconds
        val countReached = videoStats.count >= StaticCore.downloadCountLimit

        return (durationReached || countReached)
    }

}
