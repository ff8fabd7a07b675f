/*
 * Builds a CONTENT_DOWNLOADED event from one of three model kinds, copying its id, name and a
 * content type into the shared TrackedEvent fields. Each secondary constructor delegates to the
 * empty primary one and then calls the matching from method; those methods return the same
 * instance so they can also be chained after construction.
 */
package app.analytics.events

import analytics.event.ContentType
import analytics.event.TrackedEvent
import app.analytics.AnalyticsEvent
import com.branera.branera.model.NoteCardDeck
import com.branera.branera.model.LannoZa
import com.branera.branera.model.SyllabusItem
import com.branera.branera.model.SyllabusItemType

/**
 * Fired when a content item or sync of items is downloaded for offline capability
 */
class ContentDownloadedEvent(): TrackedEvent(AnalyticsEvent.CONTENT_DOWNLOADED) {

    /**
     * A null item, or any item that is not a video, leaves the event without id, name or type.
     */
    constructor(syllabusItem: SyllabusItem?): this() {
        fromSyllabusItem(syllabusItem)
    }

    constructor(guide: LannoZa?): this() {
        fromLannoZa(guide)
    }

    constructor(deck: NoteCardDeck?): this() {
        fromNoteCardDeck(deck)
    }

    override fun extraParams(): List<Pair<String, String>> = emptyList()

    /**
     * With a null deck the id and name are set to null; the type is always UNKNOWN for decks.
     */
    fun fromNoteCardDeck(noteCardDeck: NoteCardDeck? = null): ContentDownloadedEvent {
        setContentId(noteCardDeck?.id)
        setContentName(noteCardDeck?.name)
        setContentType(ContentType.UNKNOWN) // determine via meta fields?
        return this
    }

    fun fromLannoZa(lannoZa: LannoZa? = null): ContentDownloadedEvent {
        // The id is converted to a string here, unlike the deck and syllabus item ids, which are
        // passed as they are.
        setContentId(lannoZa?.id?.toString())
        setContentName(lannoZa?.title)
        setContentType(ContentType.STUDY_GUIDE)
        return this
    }

    @Suppress("IntroduceWhenSubject")
    fun fromSyllabusItem(syllabusItem: SyllabusItem?): ContentDownloadedEvent {
        // Only video items are reported
        if(syllabusItem?.type == SyllabusItemType.VIDEO) {
            // Non-video items fall through untouched, so fields set by an earlier call stay in
            // place.
            setContentId(syllabusItem.id)
            setContentName(syllabusItem.title)
            setContentType(ContentType.VIDEO)
        }
        return this
    }
}
