package app.di

import app.environment.UrlResolver
import app.subscription.retrofit.RetrofitAuthorizationService
import app.playback.settings.AppSettings
import com.fasterxml.jackson.databind.ObjectMapper
import q.c.a.f_2
import q.c.a.k0.i_2

/**
 * Takes the AuthApi type that LessonCacheProvider yields. The four values go to the constructor by
 * position, so their order matters.
 */
val LessonRepositoryProvider: (i_2<*>) -> RetrofitAuthorizationService = { scope ->
    val api = scope.c().a(f_2(RetrofitAuthorizationService.AuthApi::class.java), null)

    val objectMapper = scope.c().a(f_2(ObjectMapper::class.java), null)

    val urlResolver = scope.c().a(f_2(UrlResolver::class.java), null)

    val appSettings = scope.c().a(f_2(AppSettings::class.java), null)

    RetrofitAuthorizationService(api, objectMapper, urlResolver, appSettings)
}
