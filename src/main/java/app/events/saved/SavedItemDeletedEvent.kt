/*
 * Subclass of SavedItemEvent that adds no fields beyond the saved item.
 */
package app.events.saved

import com.branera.core.model.SavedItem

class SavedItemDeletedEvent(savedItem: SavedItem): SavedItemEvent(savedItem)
