package app.events.saved

import com.branera.core.model.SavedItem

/**
 * The class alone marks completion; it carries only the saved item.
 */
class SavedItemCompletedEvent(savedItem: SavedItem): SavedItemEvent(savedItem)
