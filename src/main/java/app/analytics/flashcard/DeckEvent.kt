/*
 * Base for flashcard deck events: at construction, and on any later applyDeck call, it copies the
 * deck's id and name, sets content type UNKNOWN and records the offline flag.
 */
package app.analytics.flashcard

import com.branera.branera.model.NoteCardDeck
import analytics.AnalyticsType
import analytics.event.ContentType
import analytics.event.VariantEvent

abstract class DeckEvent(deck: NoteCardDeck? = null, offline: Boolean? = false, event: AnalyticsType) :
    VariantEvent(event) {

    init {
        applyDeck(deck, offline)
    }

    fun applyDeck(deck: NoteCardDeck?, offline: Boolean?) {
        setContentId(deck?.id)
        setContentName(deck?.name)
        setContentType(ContentType.UNKNOWN)
        setOffline(offline)
    }
}
