/*
 * Creates a CoursesInProgressApi from the Kodein-bound CoursesInProgressService, ObjectMapper and
 * UrlResolver. It follows the same shape as MapperBackedStoreFactory and StoreFactory.
 */
package app.di.bindings

import app.content.progress.CoursesInProgressApi
import app.environment.UrlResolver
import com.fasterxml.jackson.databind.ObjectMapper
import org.kodein.di.TT
import org.kodein.di.bindings.NoArgBindingKodein

object StoreWithMapperFactory : (NoArgBindingKodein<*>) -> CoursesInProgressApi {
    override fun invoke(scope: NoArgBindingKodein<*>): CoursesInProgressApi {
        val progressService = scope.dkodein.Instance(TT(CoursesInProgressApi.CoursesInProgressService::class.java), null)
        val mapper = scope.dkodein.Instance(TT(ObjectMapper::class.java), null)
        val urlResolver = scope.dkodein.Instance(TT(UrlResolver::class.java), null)
        // The lookups return untyped values that are cast only here. The casts run in argument
        // order: the progress service first, then the mapper, then the resolver.
        return CoursesInProgressApi(
            progressService = progressService as CoursesInProgressApi.CoursesInProgressService,
            mapper = mapper as ObjectMapper,
            urlResolver = urlResolver as UrlResolver
        )
    }
}
