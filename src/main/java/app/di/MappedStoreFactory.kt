/*
 * Builds a UserTrainingService by resolving its Retrofit service interface, a Jackson ObjectMapper
 * and a UrlResolver from Kodein. It passes them positionally.
 */
package app.di

import app.trainings.api.UserTrainingService
import app.trainings.api.UserTrainingService.UserTrainingRetrofitService
import com.fasterxml.jackson.databind.ObjectMapper
import app.environment.UrlResolver
import org.kodein.di.TT
import org.kodein.di.bindings.NoArgBindingKodein

class MappedStoreFactory : (NoArgBindingKodein<*>) -> UserTrainingService {
    override fun invoke(scope: NoArgBindingKodein<*>): UserTrainingService {
        // A UserTrainingRetrofitService is what MappedStoreSourceResolver creates from Retrofit,
        // so a binding of that kind must be available here.
        val service: UserTrainingRetrofitService = scope.dkodein.Instance(TT(UserTrainingRetrofitService::class.java), null)
        val objectMapper: ObjectMapper = scope.dkodein.Instance(TT(ObjectMapper::class.java), null)
        val resolver: UrlResolver = scope.dkodein.Instance(TT(UrlResolver::class.java), null)
        return UserTrainingService(service, objectMapper, resolver)
    }
}
