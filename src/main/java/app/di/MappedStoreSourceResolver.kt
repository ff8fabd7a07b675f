/*
 * Supplies UserTrainingRetrofitService to Kodein by asking the bound Retrofit instance to
 * implement the interface.
 */
package app.di

import app.trainings.api.UserTrainingService.UserTrainingRetrofitService
import org.kodein.di.TT
import org.kodein.di.bindings.NoArgBindingKodein
import retrofit2.Retrofit

class MappedStoreSourceResolver : (NoArgBindingKodein<*>) -> UserTrainingRetrofitService {
    override fun invoke(scope: NoArgBindingKodein<*>): UserTrainingRetrofitService {
        // As in the other resolvers, the Retrofit instance produces UserTrainingRetrofitService.
        val holder: Retrofit = scope.dkodein.Instance(TT(Retrofit::class.java), null)
        // Retrofit.create returns a new proxy on every call. How often it is rebuilt depends on
        // the binding's scope.
        return holder.create(UserTrainingRetrofitService::class.java)
    }
}
