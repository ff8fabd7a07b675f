package app.di.bindings

import app.content.search.AlgoliaSearchApi
import q.c.a.f_2
import q.c.a.k0.i_2
import r.r_2

/**
 * Like ActivityServiceProvider, this takes the service from r_2's b, keyed by the service
 * interface class.
 */
object AlgoliaSearchServiceProvider : Function1<i_2<*>, AlgoliaSearchApi.AlgoliaSearchService> {
    override fun invoke(scope: i_2<*>): AlgoliaSearchApi.AlgoliaSearchService {
        val component = scope.c().a(
            f_2(r_2::class.java),
            null
        )
        return component.b(AlgoliaSearchApi.AlgoliaSearchService::class.java)
    }
}
