/*
 * Builds the UrlResolverImpl, choosing its deploy stage from AppSettings.
 */
package app.di

import app.environment.DeployStage
import app.environment.UrlResolverImpl
import app.playback.settings.AppSettings
import org.kodein.di.TT
import org.kodein.di.bindings.NoArgSimpleBindingKodein

/**
 * If isUseProdUrl() returns true the stage is PROD, otherwise STAG. The resolver keeps that stage,
 * because it never receives the settings themselves.
 */
val EnvironmentConfigProvider: (NoArgSimpleBindingKodein<*>) -> UrlResolverImpl = { scope ->
    val appSettings = scope.dkodein.Instance(TT(AppSettings::class.java), null)

    val stage = if (appSettings.isUseProdUrl()) DeployStage.PROD else DeployStage.STAG

    UrlResolverImpl(stage)
}
