package app.analytics.screen.certificate

import analytics.AnalyticsEvent
import analytics.event.TrackedEvent

/**
 * Fired when the user has landed on the user certificate list screen
 */
class UserCertificateListScreen: TrackedEvent(AnalyticsEvent.USER_CERTIFICATE_LIST_VIEWED) {
    override val needsContentType = false
    override val needsContentId = false
    override val needsContentName = false

    override fun extraParams() = listOf<Pair<String, String>>()
}
