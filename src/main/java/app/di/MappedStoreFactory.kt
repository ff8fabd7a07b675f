package app.di

import app.trainings.api.UserTrainingService
import app.trainings.api.UserTrainingService.UserTrainingRetrofitService
import com.fasterxml.jackson.databind.ObjectMapper
import app.environment.UrlResolver
import q.c.a.f_2
import q.c.a.k0.i_2

class MappedStoreFactory : (i_2<*>) -> UserTrainingService {
    override fun invoke(scope: i_2<*>): UserTrainingService {
        // UserTrainingRetrofitService is itself looked up here, so it has to be resolvable from
        // this same scope.
        val service: UserTrainingRetrofitService = scope.c().a(f_2(UserTrainingRetrofitService::class.java), null)
        val objectMapper: ObjectMapper = scope.c().a(f_2(ObjectMapper::class.java), null)
        val resolver: UrlResolver = scope.c().a(f_2(UrlResolver::class.java), null)
        // Order must match UserTrainingService's constructor: service, mapper, resolver.
        return UserTrainingService(service, objectMapper, resolver)
    }
}
