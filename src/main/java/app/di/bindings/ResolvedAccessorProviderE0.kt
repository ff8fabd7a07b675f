package app.di.bindings

import app.auth2.AuthApi
import q.c.a.f_2
import q.c.a.k0.i_2
import r.r_2

object ResolvedAccessorProviderE0 : Function1<i_2<Any>, AuthApi> {
  override fun invoke(scope: i_2<Any>): AuthApi {
    val token = f_2(r_2::class.java)
    val dep0 = scope.c().a(token, null)
    // A resolved value that is not an r_2 fails here with ClassCastException rather than yielding
    // null.
    val holder = dep0 as r_2
    return holder.b(AuthApi::class.java)
  }
}
