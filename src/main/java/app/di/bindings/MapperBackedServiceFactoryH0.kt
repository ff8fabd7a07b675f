/*
 * Produces a BadgeApiClient from its nested BadgeService, an ObjectMapper and a UrlResolver,
 * looked up by type token with a null tag. A new client is built on every invoke, since nothing is
 * held here.
 */
package app.di.bindings

import app.environment.UrlResolver
import app.community.badge.BadgeApiClient
import app.community.badge.BadgeApiClient.BadgeService
import com.fasterxml.jackson.databind.ObjectMapper
import org.kodein.di.TT
import org.kodein.di.bindings.NoArgBindingKodein

object MapperBackedServiceFactoryH0 : Function1<NoArgBindingKodein<Any>, BadgeApiClient> {
  override fun invoke(scope: NoArgBindingKodein<Any>): BadgeApiClient {
    val token = TT(BadgeService::class.java)
    val dep0 = scope.dkodein.Instance(token, null)
    val token1 = TT(ObjectMapper::class.java)
    val dep1 = scope.dkodein.Instance(token1, null)
    val token2 = TT(UrlResolver::class.java)
    val dep2 = scope.dkodein.Instance(token2, null)
    // The argument order is BadgeService, mapper, resolver. It follows BadgeApiClient's
    // constructor.
    val service = BadgeApiClient(dep0, dep1, dep2)
    return service
  }
}
