/*
 * Deck viewed event; with no arguments, deck is null and offline false.
 */
package app.analytics.flashcard

import com.branera.branera.model.NoteCardDeck
import app.analytics.AnalyticsEvent

class FlashcardDeckViewedEvent(deck: NoteCardDeck? = null, offline: Boolean? = false) :
    DeckEvent(deck, offline, AnalyticsEvent.FLASHCARD_DECK_VIEWED)
