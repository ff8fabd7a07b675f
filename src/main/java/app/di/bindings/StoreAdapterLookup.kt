/*
 * Produces a VideoRetrofitService by resolving the bound Retrofit instance and calling create,
 * which returns a proxy that implements the interface.
 */
package app.di.bindings

import app.api.video.VideoApi
import org.kodein.di.TT
import org.kodein.di.bindings.NoArgBindingKodein
import retrofit2.Retrofit

object StoreAdapterLookup : (NoArgBindingKodein<*>) -> VideoApi.VideoRetrofitService {
    override fun invoke(scope: NoArgBindingKodein<*>): VideoApi.VideoRetrofitService {
        val registry = scope.dkodein.Instance(TT(Retrofit::class.java), null)
        return (registry as Retrofit).create(VideoApi.VideoRetrofitService::class.java)
    }
}
