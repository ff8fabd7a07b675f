package app.di.bindings

import app.community.CommunityApiImpl
import app.environment.UrlResolver
import com.fasterxml.jackson.databind.ObjectMapper
import q.c.a.f_2
import q.c.a.k0.i_2

/**
 * Wraps the community retrofit service with the shared ObjectMapper and UrlResolver. That service
 * comes from its own binding.
 */
object ServiceFactoryB : (i_2<*>) -> CommunityApiImpl {
    override fun invoke(scope: i_2<*>): CommunityApiImpl {
        val retrofitService = scope.c().a(f_2(CommunityApiImpl.CommunityRetrofitService::class.java), null)
        val objectMapper = scope.c().a(f_2(ObjectMapper::class.java), null)
        val urlResolver = scope.c().a(f_2(UrlResolver::class.java), null)
        // This order must follow the constructor's parameters.
        return CommunityApiImpl(retrofitService, objectMapper, urlResolver)
    }
}
