package app.di

import api.category.CategoryApi
import api.category.CategoryApi.CategoryRetrofitService
import com.fasterxml.jackson.databind.ObjectMapper
import app.environment.UrlResolver
import q.c.a.f_2
import q.c.a.k0.i_2

class ListingRepositoryFactory : (i_2<*>) -> CategoryApi {
    override fun invoke(scope: i_2<*>): CategoryApi {
        // CategoryRetrofitService is also resolved from this scope, so it must be resolvable here
        // too.
        val service: CategoryRetrofitService = scope.c().a(f_2(CategoryRetrofitService::class.java), null)
        val objectMapper: ObjectMapper = scope.c().a(f_2(ObjectMapper::class.java), null)
        val urlResolver: UrlResolver = scope.c().a(f_2(UrlResolver::class.java), null)
        // Order must match CategoryApi's constructor: service, mapper, resolver.
        return CategoryApi(service, objectMapper, urlResolver)
    }
}
