/*
 * Builds an ExamApi from the Kodein-bound ExamService, ObjectMapper and UrlResolver.
 */
package app.di.bindings

import app.content.exam.ExamApi
import app.environment.UrlResolver
import com.fasterxml.jackson.databind.ObjectMapper
import org.kodein.di.TT
import org.kodein.di.bindings.NoArgBindingKodein

object StoreFactory : (NoArgBindingKodein<*>) -> ExamApi {
    override fun invoke(scope: NoArgBindingKodein<*>): ExamApi {
        // Each value is cast as soon as it is fetched, so a mistyped binding fails on its own line
        // before later lookups run. The results go in as examsService, mapper and urlResolver.
        val exam = scope.dkodein.Instance(TT(ExamApi.ExamService::class.java), null) as ExamApi.ExamService
        val mapper = scope.dkodein.Instance(TT(ObjectMapper::class.java), null) as ObjectMapper
        val urlResolver = scope.dkodein.Instance(TT(UrlResolver::class.java), null) as UrlResolver
        return ExamApi(
            examsService = exam,
            mapper = mapper,
            urlResolver = urlResolver
        )
    }
}
