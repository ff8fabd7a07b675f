/*
 * Builds a MemberApiImpl from a MemberRetrofitService, an ObjectMapper and a UrlResolver, each
 * resolved untagged from the scope. MemberRetrofitService is the same type that
 * ResolvedAccessorProviderF3 creates with Retrofit.create.
 */
package app.di.bindings

import app.environment.UrlResolver
import app.membership.MemberApiImpl
import app.membership.MemberApiImpl.MemberRetrofitService
import com.fasterxml.jackson.databind.ObjectMapper
import org.kodein.di.TT
import org.kodein.di.bindings.NoArgBindingKodein

object MapperBackedServiceFactoryE3 : Function1<NoArgBindingKodein<Any>, MemberApiImpl> {
  override fun invoke(scope: NoArgBindingKodein<Any>): MemberApiImpl {
    val token = TT(MemberRetrofitService::class.java)
    val dep0 = scope.dkodein.Instance(token, null)
    val token1 = TT(ObjectMapper::class.java)
    val dep1 = scope.dkodein.Instance(token1, null)
    val token2 = TT(UrlResolver::class.java)
    val dep2 = scope.dkodein.Instance(token2, null)
    // The arguments are passed in the order service, mapper, resolver. It must match
    // MemberApiImpl's constructor.
    val service = MemberApiImpl(dep0, dep1, dep2)
    return service
  }
}
