package app.di.bindings

import app.content.progress.CoursesStagingApi
import app.environment.UrlResolver
import com.fasterxml.jackson.databind.ObjectMapper
import q.c.a.f_2
import q.c.a.k0.i_2

/**
 * Wraps the staging service with the shared ObjectMapper and UrlResolver, the same way
 * ServiceFactoryB wraps the community service.
 */
object ServiceFactoryD : (i_2<*>) -> CoursesStagingApi {
    override fun invoke(scope: i_2<*>): CoursesStagingApi {
        val stagingService = scope.c().a(f_2(CoursesStagingApi.CoursesStagingService::class.java), null)
        val objectMapper = scope.c().a(f_2(ObjectMapper::class.java), null)
        val urlResolver = scope.c().a(f_2(UrlResolver::class.java), null)
        // This order must follow the constructor's parameters.
        return CoursesStagingApi(stagingService, objectMapper, urlResolver)
    }
}
