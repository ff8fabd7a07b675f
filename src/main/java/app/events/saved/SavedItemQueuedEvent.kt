/*
 * Stateless SavedItemEvent subclass that is distinguished only by its class type.
 */
package app.events.saved

import com.branera.core.model.SavedItem

class SavedItemQueuedEvent(savedItem: SavedItem): SavedItemEvent(savedItem)
