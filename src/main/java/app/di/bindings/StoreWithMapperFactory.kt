package app.di.bindings

import app.content.progress.CoursesInProgressApi
import app.environment.UrlResolver
import com.fasterxml.jackson.databind.ObjectMapper
import q.c.a.f_2
import q.c.a.k0.i_2

object StoreWithMapperFactory : (i_2<*>) -> CoursesInProgressApi {
    override fun invoke(scope: i_2<*>): CoursesInProgressApi {
        // All three lookups finish before any cast, so a wrong type surfaces only at the
        // constructor call below.
        val progressService = scope.c().a(f_2(CoursesInProgressApi.CoursesInProgressService::class.java), null)
        val mapper = scope.c().a(f_2(ObjectMapper::class.java), null)
        val urlResolver = scope.c().a(f_2(UrlResolver::class.java), null)
        return CoursesInProgressApi(
            progressService = progressService as CoursesInProgressApi.CoursesInProgressService,
            mapper = mapper as ObjectMapper,
            urlResolver = urlResolver as UrlResolver
        )
    }
}
