package app.di

import api.notification.NotificationApi
import app.environment.UrlResolver
import com.fasterxml.jackson.databind.ObjectMapper
import org.kodein.di.TT
import org.kodein.di.bindings.NoArgBindingKodein

/**
 * The NotificationRetrofitService argument is the type ModuleDataSourceResolver produces through
 * Retrofit. ObjectMapper and UrlResolver come from p0.
 */
object ModuleRepositoryDefinition : (NoArgBindingKodein<*>) -> NotificationApi {
    override fun invoke(p0: NoArgBindingKodein<*>): NotificationApi {
        return NotificationApi(
            service = p0.dkodein.Instance(TT(NotificationApi.NotificationRetrofitService::class.java), null),
            objectMapper = p0.dkodein.Instance(TT(ObjectMapper::class.java), null),
            urlProvider = p0.dkodein.Instance(TT(UrlResolver::class.java), null)
        )
    }
}
