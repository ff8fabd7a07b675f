package app.di.bindings

import app.activity.ActivityRepository
import app.environment.UrlResolver
import com.fasterxml.jackson.databind.ObjectMapper
import q.c.a.f_2
import q.c.a.k0.i_2

object ActivityRepositoryFactory :
    Function1<i_2<*>, ActivityRepository> {
    /**
     * Same service, ObjectMapper and UrlResolver shape as SyllabusApiFactory; the service type is
     * the nested ActivityRepository.ActivityService.
     */
    override operator fun invoke(`$this$provider`: i_2<*>) =
        ActivityRepository(service = `$this$provider`.c().a(f_2(
            ActivityRepository.ActivityService::class.java), null), objectMapper = `$this$provider`.c().a(f_2(
            ObjectMapper::class.java), null), urlResolver = `$this$provider`.c().a(f_2(
            UrlResolver::class.java), null))
}
