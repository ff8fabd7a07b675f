package app.di

import api.notification.NotificationApi
import org.kodein.di.TT
import org.kodein.di.bindings.NoArgBindingKodein
import retrofit2.Retrofit

object ModuleDataSourceResolver :
    (NoArgBindingKodein<*>) -> NotificationApi.NotificationRetrofitService {
    /**
     * Returns what Retrofit's create yields for NotificationRetrofitService. NotificationApi in
     * ModuleRepositoryDefinition takes this type as its service argument.
     */
    override fun invoke(p0: NoArgBindingKodein<*>): NotificationApi.NotificationRetrofitService {
        // The service implementation is created by the registered Retrofit instance.
        val componentHolder =
            p0.dkodein.Instance(TT(Retrofit::class.java), null)
        return componentHolder.create(NotificationApi.NotificationRetrofitService::class.java)
    }
}
