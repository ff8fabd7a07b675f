package app.di.bindings

import app.api.video.VideoApi
import q.c.a.f_2
import q.c.a.k0.i_2
import r.r_2

object StoreAdapterLookup : (i_2<*>) -> VideoApi.VideoRetrofitService {
    override fun invoke(scope: i_2<*>): VideoApi.VideoRetrofitService {
        val registry = scope.c().a(f_2(r_2::class.java), null)
        // The registry is cast only where it is used, unlike the lookups that cast on fetch.
        return (registry as r_2).b(VideoApi.VideoRetrofitService::class.java)
    }
}
