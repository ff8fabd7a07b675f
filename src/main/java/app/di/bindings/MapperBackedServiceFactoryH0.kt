package app.di.bindings

import app.environment.UrlResolver
import app.community.badge.BadgeApiClient
import app.community.badge.BadgeService
import com.fasterxml.jackson.databind.ObjectMapper
import q.c.a.f_2
import q.c.a.k0.i_2

object MapperBackedServiceFactoryH0 : Function1<i_2<Any>, BadgeApiClient> {
  override fun invoke(scope: i_2<Any>): BadgeApiClient {
    val token = f_2(BadgeService::class.java)
    val dep0 = scope.c().a(token, null)
    val token1 = f_2(ObjectMapper::class.java)
    val dep1 = scope.c().a(token1, null)
    val token2 = f_2(UrlResolver::class.java)
    val dep2 = scope.c().a(token2, null)
    // BadgeService, ObjectMapper, then UrlResolver go to BadgeApiClient in that order. Each invoke
    // returns a new client.
    val service = BadgeApiClient(dep0, dep1, dep2)
    return service
  }
}
