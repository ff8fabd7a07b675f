package app.community.badge

import com.branera.core.model.auth.MultiAuthProvider
import o.g0
import r.b

/**
 * Badge lookup keyed by an internal id that callers may pass as null.
 */
interface BadgeRepository {
    fun getBadge(authenticationModel: MultiAuthProvider, internalId: String?): b<g0>
}
