/*
 * Declares per-type queries over saved items: count, total size, a count-and-duration StorageStat,
 * and whether that type's limit is reached.
 */
package app.storage.stats

import com.branera.core.model.SavedItemType

interface StorageStatsProvider {

    fun getStats(type: SavedItemType): StorageStat
    fun getTotalSize(type: SavedItemType): Long
    fun getCount(type: SavedItemType): Int

    fun isLimitReached(type: SavedItemType): Boolean

    data class StorageStat(val type: SavedItemType, val count: Int, val duration: Int)
}
