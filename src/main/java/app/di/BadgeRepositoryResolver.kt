package app.di

import app.ratings.api.RatingsClient.RatingsRetrofitService
import org.kodein.di.TT
import org.kodein.di.bindings.NoArgBindingKodein
import retrofit2.Retrofit

class BadgeRepositoryResolver : (NoArgBindingKodein<*>) -> RatingsRetrofitService {
    override fun invoke(scope: NoArgBindingKodein<*>): RatingsRetrofitService {
        // RatingsRetrofitService comes from the Retrofit in scope, not a constructor call.
        val holder: Retrofit = scope.dkodein.Instance(TT(Retrofit::class.java), null)
        return holder.create(RatingsRetrofitService::class.java)
    }
}
