package app.di.bindings

import app.community.badge.BadgeApiClient
import q.c.a.f_2
import q.c.a.k0.i_2
import r.r_2

object AdapterLookup : (i_2<*>) -> BadgeApiClient.BadgeService {
    override fun invoke(scope: i_2<*>): BadgeApiClient.BadgeService {
        val registry = scope.c().a(f_2(r_2::class.java), null) as r_2
        // The result of b is returned without a cast as the BadgeService.
        return registry.b(BadgeApiClient.BadgeService::class.java)
    }
}
