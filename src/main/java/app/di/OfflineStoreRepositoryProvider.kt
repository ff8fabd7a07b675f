package app.di

import app.ratings.api.RatingsClient
import app.environment.UrlResolver
import com.fasterxml.jackson.databind.ObjectMapper
import q.c.a.f_2
import q.c.a.k0.i_2

/**
 * Builds RatingsClient from its nested RatingsRetrofitService plus the shared ObjectMapper and
 * UrlResolver, passed in constructor order.
 */
val OfflineStoreRepositoryProvider: (i_2<*>) -> RatingsClient = { scope ->
    val ratingsRetrofitService = scope.c().a(f_2(RatingsClient.RatingsRetrofitService::class.java), null)

    val objectMapper = scope.c().a(f_2(ObjectMapper::class.java), null)

    val urlResolver = scope.c().a(f_2(UrlResolver::class.java), null)

    RatingsClient(ratingsRetrofitService, objectMapper, urlResolver)
}
