package app.di

import app.user.profile.remote.UserProfileApiClient
import q.c.a.f_2
import q.c.a.k0.i_2
import r.r_2

/**
 * Resolves r_2 and returns its b result for this interface class.
 */
val CourseCatalogProvider: (i_2<*>) -> UserProfileApiClient.UserProfileRetrofitApi = { scope ->
    scope.c().a(f_2(r_2::class.java), null).b(UserProfileApiClient.UserProfileRetrofitApi::class.java)
}
