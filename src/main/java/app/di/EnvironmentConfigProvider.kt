package app.di

import app.environment.DeployStage
import app.environment.UrlResolverImpl
import app.playback.settings.AppSettings
import q.c.a.f_2
import q.c.a.k0.l_2

/**
 * A true isUseProdUrl picks PROD, otherwise STAG. The setting is read only when this runs.
 */
val EnvironmentConfigProvider: (l_2<*>) -> UrlResolverImpl = { scope ->
    val appSettings = scope.c().a(f_2(AppSettings::class.java), null)

    val stage = if (appSettings.isUseProdUrl) DeployStage.PROD else DeployStage.STAG

    UrlResolverImpl(stage)
}
