/*
 * Abstract base that gives every saved-item event a non-null savedItem property.
 */
package app.events.saved

import com.branera.core.model.SavedItem

abstract class SavedItemEvent(val savedItem: SavedItem)
