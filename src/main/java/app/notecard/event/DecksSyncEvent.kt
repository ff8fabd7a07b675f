package app.notecard.event

import app.events.sync.SyncEventBase

/**
 * Posted when the sync of a course's flashcard decks ends.
 *
 * @param contentId     The id of the course whose decks were synced.
 * @param isListWasEmpty Whether the deck list was empty when the sync was requested.
 */
class DecksSyncEvent(val contentId: String, val isListWasEmpty: Boolean) : SyncEventBase() {

    /** The sync finished, so the stored decks can be shown again. */
    val isRefresh: Boolean get() = isSuccessful

    /** The sync did not finish, so the list has to be synced again. */
    val isSyncRequired: Boolean get() = !isSuccessful
}
