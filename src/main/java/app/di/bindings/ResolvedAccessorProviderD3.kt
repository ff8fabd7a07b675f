package app.di.bindings

import app.community.threads.CommunityThreadService
import q.c.a.f_2
import q.c.a.k0.i_2
import r.r_2

object ResolvedAccessorProviderD3 : Function1<i_2<Any>, CommunityThreadService> {
  override fun invoke(scope: i_2<Any>): CommunityThreadService {
    val token = f_2(r_2::class.java)
    val dep0 = scope.c().a(token, null)
    // The cast throws ClassCastException if the resolved dependency is not an r_2.
    val holder = dep0 as r_2
    return holder.b(CommunityThreadService::class.java)
  }
}
