/*
 * Adds two flags, error and outOfSpace, to the inherited saved item.
 */
package app.events.saved

import com.branera.core.model.SavedItem

class SavedItemFailedEvent(savedItem: SavedItem, val error: Boolean, val outOfSpace: Boolean): SavedItemEvent(savedItem)
