/*
 * Builds a CategoryApi from three untagged bindings: the Retrofit-style CategoryRetrofitService, a
 * Jackson ObjectMapper and a UrlResolver. It passes them to the constructor in that order.
 */
package app.di

import api.category.CategoryApi
import api.category.CategoryApi.CategoryRetrofitService
import com.fasterxml.jackson.databind.ObjectMapper
import app.environment.UrlResolver
import org.kodein.di.TT
import org.kodein.di.bindings.NoArgBindingKodein

class ListingRepositoryFactory : (NoArgBindingKodein<*>) -> CategoryApi {
    override fun invoke(scope: NoArgBindingKodein<*>): CategoryApi {
        // The service is looked up rather than created here, so another binding must supply a
        // CategoryRetrofitService.
        val service: CategoryRetrofitService = scope.dkodein.Instance(TT(CategoryRetrofitService::class.java), null)
        val objectMapper: ObjectMapper = scope.dkodein.Instance(TT(ObjectMapper::class.java), null)
        val urlResolver: UrlResolver = scope.dkodein.Instance(TT(UrlResolver::class.java), null)
        return CategoryApi(service, objectMapper, urlResolver)
    }
}
