/*
 * Reports a training list search as a TRAINING_LIST_SEARCH event whose only detail is the term,
 * sent as the search_term parameter; the content type is fixed to SEARCH, while id and name are
 * not reported.
 */
package app.analytics.events

import analytics.event.ContentType
import analytics.event.TrackedEvent
import app.analytics.AnalyticsEvent

/**
 * Search term analytics for the training list screen
 */
class TrainingSearchEvent(term: String? = null): TrackedEvent(AnalyticsEvent.TRAINING_LIST_SEARCH) {

    override var needsContentId: Boolean = false
    override fun hasContentId() = needsContentId

    override var needsContentName: Boolean = false
    override fun hasContentName() = needsContentName

    var searchTerm: String? = null

    /**
     * A missing term is sent as an empty string.
     */
    override fun extraParams(): List<Pair<String, String>> = listOf(
        Pair("search_term", searchTerm ?: "")
    )

    init {
        updateSearchTerm(term)
        setContentType(ContentType.SEARCH)
    }

    fun updateSearchTerm(term:String?) {
        // A null argument keeps the earlier term, so updates can replace it but never clear it.
        searchTerm = (term ?: searchTerm)
    }
}
