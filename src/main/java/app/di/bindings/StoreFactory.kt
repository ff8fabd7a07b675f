package app.di.bindings

import app.content.exam.ExamApi
import app.environment.UrlResolver
import com.fasterxml.jackson.databind.ObjectMapper
import q.c.a.f_2
import q.c.a.k0.i_2

object StoreFactory : (i_2<*>) -> ExamApi {
    override fun invoke(scope: i_2<*>): ExamApi {
        val exam = scope.c().a(f_2(ExamApi.ExamService::class.java), null) as ExamApi.ExamService
        val mapper = scope.c().a(f_2(ObjectMapper::class.java), null) as ObjectMapper
        val urlResolver = scope.c().a(f_2(UrlResolver::class.java), null) as UrlResolver
        // The service parameter is named examsService while the local is exam. Named arguments
        // keep that binding explicit.
        return ExamApi(
            examsService = exam,
            mapper = mapper,
            urlResolver = urlResolver
        )
    }
}
