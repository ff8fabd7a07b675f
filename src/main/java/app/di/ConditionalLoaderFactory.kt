package app.di

import app.auth.auth0.Auth0Holder
import app.auth.login.BaseAuthManager
import app.auth.login.OfflineAuthManager
import app.auth.login.WebAuthManager
import app.playback.settings.AppSettings
import app.playback.settings.AuthCredentialStore
import app.storage.profile.UserDao
import q.c.a.f_2
import q.c.a.k0.i_2

class ConditionalLoaderFactory : (i_2<*>) -> BaseAuthManager {
    override fun invoke(scope: i_2<*>): BaseAuthManager {
        val appSettings: AppSettings = scope.c().a(f_2(AppSettings::class.java), null)
        // The TV-mode flag is read only when this factory runs, so a later change to the setting
        // does not swap a manager that has already been built.
        return if (appSettings.isTvMode()) {
            // Both branches pass the same four dependencies in the same order, so a constructor
            // change has to be made in both.
            OfflineAuthManager(
                scope.c().a(f_2(Auth0Holder::class.java), null),
                scope.c().a(f_2(AuthCredentialStore::class.java), null),
                scope.c().a(f_2(UserDao::class.java), null),
                scope.c().a(f_2(AppSettings::class.java), null)
            )
        } else {
            WebAuthManager(
                scope.c().a(f_2(Auth0Holder::class.java), null),
                scope.c().a(f_2(AuthCredentialStore::class.java), null),
                scope.c().a(f_2(UserDao::class.java), null),
                scope.c().a(f_2(AppSettings::class.java), null)
            )
        }
    }
}
