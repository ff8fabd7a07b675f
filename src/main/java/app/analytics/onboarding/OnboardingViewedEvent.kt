/*
 * Tracks that onboarding was viewed; by default it reports no content id, name or type and adds no
 * extra parameters.
 */
package app.analytics.onboarding

import analytics.event.TrackedEvent
import app.analytics.AnalyticsEvent

class OnboardingViewedEvent : TrackedEvent(AnalyticsEvent.ONBOARDING_VIEWED) {

    override fun hasContentId(): Boolean {
        return needsContentId
    }

    override fun hasContentType(): Boolean {
        return needsContentType
    }

    override fun hasContentName(): Boolean {
        return needsContentName
    }

    override fun extraParams(): List<Pair<String, String>> {
        return emptyList()
    }

    /**
     * The has-checks return these flags, so setting one to true turns that field on.
     */
    override var needsContentId = false
    override var needsContentName = false
    override var needsContentType = false
}
