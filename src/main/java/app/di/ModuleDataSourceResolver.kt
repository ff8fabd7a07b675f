package app.di

import api.notification.NotificationApi
import q.c.a.f_2
import q.c.a.k0.i_2
import r.r_2

object ModuleDataSourceResolver :
    (i_2<*>) -> NotificationApi.NotificationRetrofitService {
    /**
     * Returns what r_2's b yields for NotificationRetrofitService. NotificationApi in
     * ModuleRepositoryDefinition takes this type as its service argument.
     */
    override fun invoke(p0: i_2<*>): NotificationApi.NotificationRetrofitService {
        // The service implementation is created by the registered r_2 instance.
        val componentHolder =
            p0.c().a(f_2(r_2::class.java), null)
        return componentHolder.b(NotificationApi.NotificationRetrofitService::class.java)
    }
}
