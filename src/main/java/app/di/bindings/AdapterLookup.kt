package app.di.bindings

import app.community.badge.BadgeApiClient
import org.kodein.di.TT
import org.kodein.di.bindings.NoArgBindingKodein
import retrofit2.Retrofit

object AdapterLookup : (NoArgBindingKodein<*>) -> BadgeApiClient.BadgeService {
    override fun invoke(scope: NoArgBindingKodein<*>): BadgeApiClient.BadgeService {
        val registry = scope.dkodein.Instance(TT(Retrofit::class.java), null) as Retrofit
        // The result of create is returned without a cast as the BadgeService.
        return registry.create(BadgeApiClient.BadgeService::class.java)
    }
}
