package app.di.bindings

import app.environment.UrlResolver
import app.services.ApiServiceImpl
import com.fasterxml.jackson.databind.ObjectMapper
import q.c.a.f_2
import q.c.a.k0.i_2

object SearchIndexFactory : (i_2<out Any>) -> ApiServiceImpl {
    /**
     * ApiService is a nested type of ApiServiceImpl and must be obtainable from providers before
     * this call.
     */
    override fun invoke(providers: i_2<out Any>): ApiServiceImpl = ApiServiceImpl(
        apiService = providers.c().a(f_2(ApiServiceImpl.ApiService::class.java), null),
        objectMapper = providers.c().a(f_2(ObjectMapper::class.java), null),
        urlResolver = providers.c().a(f_2(UrlResolver::class.java), null)
    )
}
