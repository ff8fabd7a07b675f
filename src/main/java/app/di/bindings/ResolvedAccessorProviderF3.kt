package app.di.bindings

import app.membership.MemberRetrofitService
import q.c.a.f_2
import q.c.a.k0.i_2
import r.r_2

object ResolvedAccessorProviderF3 : Function1<i_2<Any>, MemberRetrofitService> {
  override fun invoke(scope: i_2<Any>): MemberRetrofitService {
    val token = f_2(r_2::class.java)
    val dep0 = scope.c().a(token, null)
    // The cast throws ClassCastException when the resolved dependency is not an r_2.
    val holder = dep0 as r_2
    return holder.b(MemberRetrofitService::class.java)
  }
}
