package app.events.saved

import com.branera.core.model.SavedItem

/**
 * The class alone marks an item stored to wait for Wi-Fi; it carries only the saved item.
 */
class SavedItemWaitingForWifiEvent(savedItem: SavedItem): SavedItemEvent(savedItem)
