package app.di

import api.account.AccountApi
import q.c.a.f_2
import q.c.a.k0.i_2
import r.r_2

object CourseProgressRepoDefinition :
    (i_2<*>) -> AccountApi.AccountRetrofitService {
    override fun invoke(p0: i_2<*>): AccountApi.AccountRetrofitService {
        // The service implementation is created by the registered r_2 instance.
        val componentHolder =
            p0.c().a(f_2(r_2::class.java), null)
        // Unlike the constructor-based definitions, the AccountRetrofitService comes from r_2's b,
        // given that interface's class.
        return componentHolder.b(AccountApi.AccountRetrofitService::class.java)
    }
}
