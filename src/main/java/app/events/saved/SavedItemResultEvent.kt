/*
 * Sync event holding a nullable saved item, unlike the SavedItemEvent subclasses.
 */
package app.events.saved

import app.events.sync.SyncEventBase
import com.branera.core.model.SavedItem

class SavedItemResultEvent(val savedItem: SavedItem?): SyncEventBase()
