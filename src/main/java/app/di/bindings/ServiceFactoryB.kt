/*
 * Wires CommunityApiImpl from the community Retrofit service, a Jackson ObjectMapper and a
 * UrlResolver. The first lookup needs a binding for CommunityRetrofitService, such as the one
 * CourseResolverC provides, in the same container.
 */
package app.di.bindings

import app.community.CommunityApiImpl
import app.environment.UrlResolver
import com.fasterxml.jackson.databind.ObjectMapper
import org.kodein.di.TT
import org.kodein.di.bindings.NoArgBindingKodein

object ServiceFactoryB : (NoArgBindingKodein<*>) -> CommunityApiImpl {
    override fun invoke(scope: NoArgBindingKodein<*>): CommunityApiImpl {
        val retrofitService = scope.dkodein.Instance(TT(CommunityApiImpl.CommunityRetrofitService::class.java), null)
        val objectMapper = scope.dkodein.Instance(TT(ObjectMapper::class.java), null)
        val urlResolver = scope.dkodein.Instance(TT(UrlResolver::class.java), null)
        return CommunityApiImpl(retrofitService, objectMapper, urlResolver)
    }
}
