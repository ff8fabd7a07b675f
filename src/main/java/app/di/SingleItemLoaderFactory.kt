package app.di

import app.auth.auth0.Auth0EnvironmentHolder
import app.playback.settings.AppSettings
import q.c.a.f_2
import q.c.a.k0.l_2

class SingleItemLoaderFactory : (l_2<*>) -> Auth0EnvironmentHolder {
    override fun invoke(scope: l_2<*>): Auth0EnvironmentHolder {
        val appSettings: AppSettings = scope.c().a(f_2(AppSettings::class.java), null)
        // Each call of this factory builds a new holder over AppSettings.
        return Auth0EnvironmentHolder(appSettings)
    }
}
