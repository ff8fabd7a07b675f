/*
 * Produces an ApiService by having the untagged Retrofit binding create an implementation of the
 * interface, so its calls share that client's configuration.
 */
package app.di.bindings

import app.services.ApiServiceImpl.ApiService
import org.kodein.di.TT
import org.kodein.di.bindings.NoArgBindingKodein
import retrofit2.Retrofit

object CourseResolverB : (NoArgBindingKodein<*>) -> ApiService {
    override fun invoke(scope: NoArgBindingKodein<*>): ApiService {
        val holder = scope.dkodein.Instance(TT(Retrofit::class.java), null)
        return holder.create(ApiService::class.java)
    }
}
