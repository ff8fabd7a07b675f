/*
 * Builds ApiServiceImpl from its nested ApiService interface, the ObjectMapper and the
 * UrlResolver, each resolved by type with no tag from the Kodein context. The resolver is passed
 * in as urlProvider.
 */
package app.di.bindings

import app.environment.UrlResolver
import app.services.ApiServiceImpl
import com.fasterxml.jackson.databind.ObjectMapper
import org.kodein.di.TT
import org.kodein.di.bindings.NoArgBindingKodein

object SearchIndexFactory : (NoArgBindingKodein<out Any>) -> ApiServiceImpl {
    override fun invoke(providers: NoArgBindingKodein<out Any>): ApiServiceImpl = ApiServiceImpl(
        service = providers.dkodein.Instance(TT(ApiServiceImpl.ApiService::class.java), null),
        objectMapper = providers.dkodein.Instance(TT(ObjectMapper::class.java), null),
        urlProvider = providers.dkodein.Instance(TT(UrlResolver::class.java), null)
    )
}
