/*
 * Builds a RatingsClient from its nested RatingsRetrofitService, the shared ObjectMapper and a
 * UrlResolver. It follows the same three-argument pattern as the certificate and skill API
 * providers.
 */
package app.di

import app.ratings.api.RatingsClient
import app.environment.UrlResolver
import com.fasterxml.jackson.databind.ObjectMapper
import org.kodein.di.TT
import org.kodein.di.bindings.NoArgBindingKodein

/**
 * Each lookup uses a null tag.
 */
val OfflineStoreRepositoryProvider: (NoArgBindingKodein<*>) -> RatingsClient = { scope ->
    val ratingsRetrofitService = scope.dkodein.Instance(TT(RatingsClient.RatingsRetrofitService::class.java), null)

    val objectMapper = scope.dkodein.Instance(TT(ObjectMapper::class.java), null)

    val urlResolver = scope.dkodein.Instance(TT(UrlResolver::class.java), null)

    RatingsClient(ratingsRetrofitService, objectMapper, urlResolver)
}
