package app.di.bindings

import app.api.video.VideoApi
import app.environment.UrlResolver
import com.fasterxml.jackson.databind.ObjectMapper
import q.c.a.f_2
import q.c.a.k0.i_2

object MapperBackedStoreFactory : (i_2<*>) -> VideoApi {
    override fun invoke(scope: i_2<*>): VideoApi {
        // Results stay untyped until the constructor call, so all three lookups run before any
        // cast can throw.
        val video = scope.c().a(f_2(VideoApi.VideoRetrofitService::class.java), null)
        val mapper = scope.c().a(f_2(ObjectMapper::class.java), null)
        val urlResolver = scope.c().a(f_2(UrlResolver::class.java), null)
        return VideoApi(
            videoService = video as VideoApi.VideoRetrofitService,
            mapper = mapper as ObjectMapper,
            urlResolver = urlResolver as UrlResolver
        )
    }
}
