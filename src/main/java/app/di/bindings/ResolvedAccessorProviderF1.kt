package app.di.bindings

import app.api.resources.ResourceService
import q.c.a.f_2
import q.c.a.k0.i_2
import r.r_2

object ResolvedAccessorProviderF1 : Function1<i_2<Any>, ResourceService> {
  override fun invoke(scope: i_2<Any>): ResourceService {
    val token = f_2(r_2::class.java)
    val dep0 = scope.c().a(token, null)
    // Fails with ClassCastException at this cast if the binding is not an r_2.
    val holder = dep0 as r_2
    return holder.b(ResourceService::class.java)
  }
}
