package app.di

import api.account.AccountApi
import org.kodein.di.TT
import org.kodein.di.bindings.NoArgBindingKodein
import retrofit2.Retrofit

object CourseProgressRepoDefinition :
    (NoArgBindingKodein<*>) -> AccountApi.AccountRetrofitService {
    override fun invoke(p0: NoArgBindingKodein<*>): AccountApi.AccountRetrofitService {
        // The service implementation is created by the registered Retrofit instance.
        val componentHolder =
            p0.dkodein.Instance(TT(Retrofit::class.java), null)
        // Unlike the constructor-based definitions, the AccountRetrofitService comes from Retrofit's create,
        // given that interface's class.
        return componentHolder.create(AccountApi.AccountRetrofitService::class.java)
    }
}
