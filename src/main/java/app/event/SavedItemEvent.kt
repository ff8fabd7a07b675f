/*
 * Forwards its SavedItem to the aliased base class, adding nothing.
 */
package app.event

import app.events.saved.SavedItemEvent as BaseSavedItemEvent
import com.branera.core.model.SavedItem

class SavedItemEvent(savedItem: SavedItem) : BaseSavedItemEvent(savedItem)
