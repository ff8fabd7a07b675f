/*
 * Constructs a LannoZaApi from its nested LannoZaService, a shared ObjectMapper and a UrlResolver,
 * each resolved without a tag. This is the same three-part shape used for MemberApiImpl and
 * BadgeApiClient. A new instance is returned on every call, because this object keeps no reference
 * to it.
 */
package app.di.bindings

import app.environment.UrlResolver
import app.api.studyguides.LannoZaApi
import app.api.studyguides.LannoZaApi.LannoZaService
import com.fasterxml.jackson.databind.ObjectMapper
import org.kodein.di.TT
import org.kodein.di.bindings.NoArgBindingKodein

object MapperBackedServiceFactoryG1 : Function1<NoArgBindingKodein<Any>, LannoZaApi> {
  override fun invoke(scope: NoArgBindingKodein<Any>): LannoZaApi {
    val token = TT(LannoZaService::class.java)
    val dep0 = scope.dkodein.Instance(token, null)
    val token1 = TT(ObjectMapper::class.java)
    val dep1 = scope.dkodein.Instance(token1, null)
    val token2 = TT(UrlResolver::class.java)
    val dep2 = scope.dkodein.Instance(token2, null)
    // LannoZaService, ObjectMapper, then UrlResolver are passed by position and must follow
    // LannoZaApi's constructor order.
    val service = LannoZaApi(dep0, dep1, dep2)
    return service
  }
}
