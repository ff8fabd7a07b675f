package app.di

import api.account.AccountApi
import app.environment.UrlResolver
import com.fasterxml.jackson.databind.ObjectMapper
import org.kodein.di.TT
import org.kodein.di.bindings.NoArgBindingKodein

// Provider binding for AccountApi
val DocumentCacheDefinition: NoArgBindingKodein<*>.() -> AccountApi = {
    AccountApi(
        dkodein.Instance(TT(AccountApi.AccountRetrofitService::class.java), null),
        dkodein.Instance(TT(ObjectMapper::class.java), null),
        dkodein.Instance(TT(UrlResolver::class.java), null),
    )
}
