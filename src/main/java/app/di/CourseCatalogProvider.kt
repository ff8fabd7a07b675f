package app.di

import app.user.profile.remote.UserProfileApiClient
import org.kodein.di.TT
import org.kodein.di.bindings.NoArgBindingKodein
import retrofit2.Retrofit

/**
 * Resolves Retrofit and returns its create result for this interface class.
 */
val CourseCatalogProvider: (NoArgBindingKodein<*>) -> UserProfileApiClient.UserProfileRetrofitApi = { scope ->
    scope.dkodein.Instance(TT(Retrofit::class.java), null).create(UserProfileApiClient.UserProfileRetrofitApi::class.java)
}
