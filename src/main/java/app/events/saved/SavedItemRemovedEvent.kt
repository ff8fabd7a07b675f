/*
 * SavedItemEvent subclass whose class is its only feature beyond the item.
 */
package app.events.saved

import com.branera.core.model.SavedItem

class SavedItemRemovedEvent(savedItem: SavedItem): SavedItemEvent(savedItem)
