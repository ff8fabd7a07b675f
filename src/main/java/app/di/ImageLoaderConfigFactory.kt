/*
 * Builds an AppIdentifier whose only dependency is the AppSettings resolved from the scope's
 * direct Kodein.
 */
package app.di

import app.identity.AppIdentifier
import app.playback.settings.AppSettings
import org.kodein.di.TT
import org.kodein.di.bindings.NoArgBindingKodein

class ImageLoaderConfigFactory : (NoArgBindingKodein<*>) -> AppIdentifier {
    override fun invoke(scope: NoArgBindingKodein<*>): AppIdentifier {
        val appSettings: AppSettings = scope.dkodein.Instance(TT(AppSettings::class.java), null)
        return AppIdentifier(appSettings)
    }
}
