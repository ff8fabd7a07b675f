/*
 * Follows the same pattern as ServiceFactoryB, but for course staging. It pairs the nested
 * CoursesStagingService with the shared ObjectMapper and UrlResolver to construct
 * CoursesStagingApi.
 */
package app.di.bindings

import app.content.progress.CoursesStagingApi
import app.environment.UrlResolver
import com.fasterxml.jackson.databind.ObjectMapper
import org.kodein.di.TT
import org.kodein.di.bindings.NoArgBindingKodein

object ServiceFactoryD : (NoArgBindingKodein<*>) -> CoursesStagingApi {
    override fun invoke(scope: NoArgBindingKodein<*>): CoursesStagingApi {
        // Nothing in this file creates the nested staging service, so the container needs a
        // separate binding for it.
        val stagingService = scope.dkodein.Instance(TT(CoursesStagingApi.CoursesStagingService::class.java), null)
        val objectMapper = scope.dkodein.Instance(TT(ObjectMapper::class.java), null)
        val urlResolver = scope.dkodein.Instance(TT(UrlResolver::class.java), null)
        return CoursesStagingApi(stagingService, objectMapper, urlResolver)
    }
}
