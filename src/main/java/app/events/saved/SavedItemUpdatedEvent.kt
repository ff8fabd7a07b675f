/*
 * SavedItemEvent subclass adding nothing beyond the inherited non-null saved item.
 */
package app.events.saved

import com.branera.core.model.SavedItem

class SavedItemUpdatedEvent(savedItem: SavedItem): SavedItemEvent(savedItem)
