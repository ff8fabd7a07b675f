/*
 * Adds downloaded and totalSize Long values alongside the inherited saved item.
 */
package app.events.saved

import com.branera.core.model.SavedItem

class SavedItemProgressEvent(val downloaded: Long, val totalSize: Long, savedItem: SavedItem): SavedItemEvent(savedItem)
