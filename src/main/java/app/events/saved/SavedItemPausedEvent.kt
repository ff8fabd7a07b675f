/*
 * SavedItemEvent subclass with no extra state, so only its class distinguishes it.
 */
package app.events.saved

import com.branera.core.model.SavedItem

class SavedItemPausedEvent(savedItem: SavedItem): SavedItemEvent(savedItem)
