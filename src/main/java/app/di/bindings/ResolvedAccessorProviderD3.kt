package app.di.bindings

import app.community.threads.CommunityThreadClient.CommunityThreadService
import org.kodein.di.TT
import org.kodein.di.bindings.NoArgBindingKodein
import retrofit2.Retrofit

object ResolvedAccessorProviderD3 : Function1<NoArgBindingKodein<Any>, CommunityThreadService> {
  override fun invoke(scope: NoArgBindingKodein<Any>): CommunityThreadService {
    val token = TT(Retrofit::class.java)
    val dep0 = scope.dkodein.Instance(token, null)
    // The cast throws ClassCastException if the resolved dependency is not an Retrofit.
    val holder = dep0 as Retrofit
    return holder.create(CommunityThreadService::class.java)
  }
}
