/*
 * Builds the BaseAuthManager for a Kodein binding. It resolves AppSettings from the scope and
 * builds OfflineAuthManager when isTvMode() is true, otherwise WebAuthManager. Both branches get
 * the same four dependencies in the same order, so only the chosen class differs.
 */
package app.di

import app.auth.auth0.Auth0Holder
import app.auth.login.BaseAuthManager
import app.auth.login.OfflineAuthManager
import app.auth.login.WebAuthManager
import app.playback.settings.AppSettings
import app.playback.settings.AuthCredentialStore
import app.storage.profile.UserDao
import org.kodein.di.TT
import org.kodein.di.bindings.NoArgBindingKodein

class ConditionalLoaderFactory : (NoArgBindingKodein<*>) -> BaseAuthManager {
    override fun invoke(scope: NoArgBindingKodein<*>): BaseAuthManager {
        // This copy of AppSettings is used only to pick the branch. The constructors below fetch
        // AppSettings again, and whether that is the same object depends on how AppSettings is
        // bound.
        val appSettings: AppSettings = scope.dkodein.Instance(TT(AppSettings::class.java), null)
        // isTvMode() is read each time this factory runs, so the class chosen reflects the setting
        // at that moment.
        return if (appSettings.isTvMode()) {
            OfflineAuthManager(
                scope.dkodein.Instance(TT(Auth0Holder::class.java), null),
                scope.dkodein.Instance(TT(AuthCredentialStore::class.java), null),
                scope.dkodein.Instance(TT(UserDao::class.java), null),
                scope.dkodein.Instance(TT(AppSettings::class.java), null)
            )
        } else {
            WebAuthManager(
                scope.dkodein.Instance(TT(Auth0Holder::class.java), null),
                scope.dkodein.Instance(TT(AuthCredentialStore::class.java), null),
                scope.dkodein.Instance(TT(UserDao::class.java), null),
                scope.dkodein.Instance(TT(AppSettings::class.java), null)
            )
        }
    }
}
