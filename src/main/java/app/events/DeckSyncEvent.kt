package app.events

import app.events.sync.SyncEventBase

/**
 * @param noteCardDeckId The note card deck id.
 */
class DeckSyncEvent(val noteCardDeckId: String, val isListWasEmpty: Boolean) : SyncEventBase()
