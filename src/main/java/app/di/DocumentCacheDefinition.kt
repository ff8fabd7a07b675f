package app.di

import api.account.AccountApi
import app.environment.UrlResolver
import com.fasterxml.jackson.databind.ObjectMapper
import q.c.a.f_2
import q.c.a.k0.i_2

// Provider binding for AccountApi
val DocumentCacheDefinition: i_2<*>.() -> AccountApi = {
    AccountApi(
        c().a(f_2(AccountApi.AccountService::class.java), null),
        c().a(f_2(ObjectMapper::class.java), null),
        c().a(f_2(UrlResolver::class.java), null),
    )
}
