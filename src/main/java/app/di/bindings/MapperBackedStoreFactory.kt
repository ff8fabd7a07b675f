/*
 * Creates a VideoApi from the Retrofit video service, the ObjectMapper and the UrlResolver bound
 * in Kodein.
 */
package app.di.bindings

import app.api.video.VideoApi
import app.environment.UrlResolver
import com.fasterxml.jackson.databind.ObjectMapper
import org.kodein.di.TT
import org.kodein.di.bindings.NoArgBindingKodein

object MapperBackedStoreFactory : (NoArgBindingKodein<*>) -> VideoApi {
    override fun invoke(scope: NoArgBindingKodein<*>): VideoApi {
        // The three lookups return untyped values that are cast only inside the constructor call,
        // so all lookups finish before any ClassCastException can occur. The service type is the
        // one that StoreAdapterLookup creates.
        val video = scope.dkodein.Instance(TT(VideoApi.VideoRetrofitService::class.java), null)
        val mapper = scope.dkodein.Instance(TT(ObjectMapper::class.java), null)
        val urlResolver = scope.dkodein.Instance(TT(UrlResolver::class.java), null)
        return VideoApi(
            service = video as VideoApi.VideoRetrofitService,
            objectMapper = mapper as ObjectMapper,
            urlProvider = urlResolver as UrlResolver
        )
    }
}
