package app.di.bindings

import app.content.search.AlgoliaSearchApi
import app.environment.UrlResolver
import com.fasterxml.jackson.databind.ObjectMapper
import q.c.a.f_2
import q.c.a.k0.i_2

/**
 * Needs AlgoliaSearchApi.AlgoliaSearchService, the type AlgoliaSearchServiceProvider returns, plus
 * the ObjectMapper and UrlResolver, in that order.
 */
object AlgoliaSearchApiProvider : Function1<i_2<*>, AlgoliaSearchApi> {
    override fun invoke(scope: i_2<*>): AlgoliaSearchApi {
        val algoliaSearchService = scope.c().a(
            f_2(AlgoliaSearchApi.AlgoliaSearchService::class.java),
            null
        )
        val mapper = scope.c().a(
            f_2(ObjectMapper::class.java),
            null
        )
        val urlResolver = scope.c().a(
            f_2(UrlResolver::class.java),
            null
        )
        return AlgoliaSearchApi(algoliaSearchService, mapper, urlResolver)
    }
}
