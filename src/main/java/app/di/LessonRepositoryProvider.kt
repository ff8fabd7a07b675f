/*
 * Builds RetrofitAuthorizationService from the AuthApi that LessonCacheProvider creates with
 * Retrofit, together with the shared ObjectMapper, a UrlResolver and AppSettings.
 */
package app.di

import app.environment.UrlResolver
import app.subscription.retrofit.RetrofitAuthorizationService
import app.playback.settings.AppSettings
import com.fasterxml.jackson.databind.ObjectMapper
import org.kodein.di.TT
import org.kodein.di.bindings.NoArgBindingKodein

/**
 * The four resolved values go to the constructor by position, in the order api, objectMapper,
 * urlResolver, appSettings.
 */
val LessonRepositoryProvider: (NoArgBindingKodein<*>) -> RetrofitAuthorizationService = { scope ->
    val api = scope.dkodein.Instance(TT(RetrofitAuthorizationService.AuthApi::class.java), null)

    val objectMapper = scope.dkodein.Instance(TT(ObjectMapper::class.java), null)

    val urlResolver = scope.dkodein.Instance(TT(UrlResolver::class.java), null)

    val appSettings = scope.dkodein.Instance(TT(AppSettings::class.java), null)

    RetrofitAuthorizationService(api, objectMapper, urlResolver, appSettings)
}
