/*
 * Builds an AlgoliaSearchApi by resolving three untagged dependencies from the container: the
 * search service that Retrofit creates, a Jackson ObjectMapper and a UrlResolver.
 */
package app.di.bindings

import app.content.search.AlgoliaSearchApi
import app.environment.UrlResolver
import com.fasterxml.jackson.databind.ObjectMapper
import org.kodein.di.TT
import org.kodein.di.bindings.NoArgBindingKodein

object AlgoliaSearchApiProvider : Function1<NoArgBindingKodein<*>, AlgoliaSearchApi> {
    override fun invoke(scope: NoArgBindingKodein<*>): AlgoliaSearchApi {
        val algoliaSearchService = scope.dkodein.Instance(
            TT(AlgoliaSearchApi.AlgoliaSearchService::class.java),
            null
        )
        val mapper = scope.dkodein.Instance(
            TT(ObjectMapper::class.java),
            null
        )
        val urlResolver = scope.dkodein.Instance(
            TT(UrlResolver::class.java),
            null
        )
        // Arguments go in the order the constructor reads them: service, mapper, resolver.
        return AlgoliaSearchApi(algoliaSearchService, mapper, urlResolver)
    }
}
