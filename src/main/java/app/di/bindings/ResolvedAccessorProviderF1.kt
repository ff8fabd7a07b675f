package app.di.bindings

import app.api.resources.ResourceApi.ResourceService
import org.kodein.di.TT
import org.kodein.di.bindings.NoArgBindingKodein
import retrofit2.Retrofit

object ResolvedAccessorProviderF1 : Function1<NoArgBindingKodein<Any>, ResourceService> {
  override fun invoke(scope: NoArgBindingKodein<Any>): ResourceService {
    val token = TT(Retrofit::class.java)
    val dep0 = scope.dkodein.Instance(token, null)
    // Fails with ClassCastException at this cast if the binding is not an Retrofit.
    val holder = dep0 as Retrofit
    return holder.create(ResourceService::class.java)
  }
}
