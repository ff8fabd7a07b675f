package app.di

import app.subscription.retrofit.RetrofitAuthorizationService
import org.kodein.di.TT
import org.kodein.di.bindings.NoArgBindingKodein
import retrofit2.Retrofit

/**
 * Yields the AuthApi that LessonRepositoryProvider resolves, taken from Retrofit's create.
 */
val LessonCacheProvider: (NoArgBindingKodein<*>) -> RetrofitAuthorizationService.AuthApi = { scope ->
    scope.dkodein.Instance(TT(Retrofit::class.java), null).create(RetrofitAuthorizationService.AuthApi::class.java)
}
