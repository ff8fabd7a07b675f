package app.di

import api.notification.NotificationApi
import app.environment.UrlResolver
import com.fasterxml.jackson.databind.ObjectMapper
import q.c.a.f_2
import q.c.a.k0.i_2

/**
 * The NotificationRetrofitService argument is the type ModuleDataSourceResolver produces through
 * r_2. ObjectMapper and UrlResolver come from p0.
 */
object ModuleRepositoryDefinition : (i_2<*>) -> NotificationApi {
    override fun invoke(p0: i_2<*>): NotificationApi {
        return NotificationApi(
            service = p0.c().a(f_2(NotificationApi.NotificationRetrofitService::class.java), null),
            mapper = p0.c().a(f_2(ObjectMapper::class.java), null),
            urlResolver = p0.c().a(f_2(UrlResolver::class.java), null)
        )
    }
}
