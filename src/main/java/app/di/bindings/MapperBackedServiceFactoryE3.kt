package app.di.bindings

import app.environment.UrlResolver
import app.membership.MemberApiImpl
import app.membership.MemberRetrofitService
import com.fasterxml.jackson.databind.ObjectMapper
import q.c.a.f_2
import q.c.a.k0.i_2

object MapperBackedServiceFactoryE3 : Function1<i_2<Any>, MemberApiImpl> {
  override fun invoke(scope: i_2<Any>): MemberApiImpl {
    val token = f_2(MemberRetrofitService::class.java)
    val dep0 = scope.c().a(token, null)
    val token1 = f_2(ObjectMapper::class.java)
    val dep1 = scope.c().a(token1, null)
    val token2 = f_2(UrlResolver::class.java)
    val dep2 = scope.c().a(token2, null)
    // The retrofit service, ObjectMapper, then UrlResolver are passed by position and must follow
    // MemberApiImpl's constructor order.
    val service = MemberApiImpl(dep0, dep1, dep2)
    return service
  }
}
