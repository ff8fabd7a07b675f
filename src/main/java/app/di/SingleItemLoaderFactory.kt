/*
 * Builds an Auth0EnvironmentHolder from the AppSettings resolved in the scope. It receives a
 * NoArgSimpleBindingKodein scope rather than NoArgBindingKodein.
 */
package app.di

import app.auth.auth0.Auth0EnvironmentHolder
import app.playback.settings.AppSettings
import org.kodein.di.TT
import org.kodein.di.bindings.NoArgSimpleBindingKodein

class SingleItemLoaderFactory : (NoArgSimpleBindingKodein<*>) -> Auth0EnvironmentHolder {
    override fun invoke(scope: NoArgSimpleBindingKodein<*>): Auth0EnvironmentHolder {
        val appSettings: AppSettings = scope.dkodein.Instance(TT(AppSettings::class.java), null)
        return Auth0EnvironmentHolder(appSettings)
    }
}
