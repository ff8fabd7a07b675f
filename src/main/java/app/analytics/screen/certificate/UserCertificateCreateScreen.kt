package app.analytics.screen.certificate

import analytics.AnalyticsEvent
import analytics.event.TrackedEvent

/**
 * Fired when the user has landed on the user certificate create screen
 */
class UserCertificateCreateScreen: TrackedEvent(AnalyticsEvent.USER_CERTIFICATE_CREATE_VIEWED) {
    override val needsContentType = false
    override val needsContentId = false
    override val needsContentName = false

    override fun extraParams() = listOf<Pair<String, String>>()
}
