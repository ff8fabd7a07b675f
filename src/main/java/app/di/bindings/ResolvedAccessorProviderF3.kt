package app.di.bindings

import app.membership.MemberApiImpl.MemberRetrofitService
import org.kodein.di.TT
import org.kodein.di.bindings.NoArgBindingKodein
import retrofit2.Retrofit

object ResolvedAccessorProviderF3 : Function1<NoArgBindingKodein<Any>, MemberRetrofitService> {
  override fun invoke(scope: NoArgBindingKodein<Any>): MemberRetrofitService {
    val token = TT(Retrofit::class.java)
    val dep0 = scope.dkodein.Instance(token, null)
    // The cast throws ClassCastException when the resolved dependency is not an Retrofit.
    val holder = dep0 as Retrofit
    return holder.create(MemberRetrofitService::class.java)
  }
}
