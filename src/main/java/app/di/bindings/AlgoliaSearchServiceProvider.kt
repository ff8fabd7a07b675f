package app.di.bindings

import app.content.search.AlgoliaSearchApi
import org.kodein.di.TT
import org.kodein.di.bindings.NoArgBindingKodein
import retrofit2.Retrofit

/**
 * Like ActivityServiceProvider, this takes the service from Retrofit's create, keyed by the service
 * interface class.
 */
object AlgoliaSearchServiceProvider : Function1<NoArgBindingKodein<*>, AlgoliaSearchApi.AlgoliaSearchService> {
    override fun invoke(scope: NoArgBindingKodein<*>): AlgoliaSearchApi.AlgoliaSearchService {
        val component = scope.dkodein.Instance(
            TT(Retrofit::class.java),
            null
        )
        return component.create(AlgoliaSearchApi.AlgoliaSearchService::class.java)
    }
}
