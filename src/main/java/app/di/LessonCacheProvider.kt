package app.di

import app.subscription.retrofit.RetrofitAuthorizationService
import q.c.a.f_2
import q.c.a.k0.i_2
import r.r_2

/**
 * Yields the AuthApi that LessonRepositoryProvider resolves, taken from r_2's b.
 */
val LessonCacheProvider: (i_2<*>) -> RetrofitAuthorizationService.AuthApi = { scope ->
    scope.c().a(f_2(r_2::class.java), null).b(RetrofitAuthorizationService.AuthApi::class.java)
}
