/*
 * Builds an AuthManager from six untagged Kodein bindings: the token provider,
 * DeviceAuthenticator, AppSettings, BaseIdentifier, AuthCapabilities and
 * SubscriptionStateProvider. Each is resolved with a null tag before the constructor runs, so a
 * missing binding stops construction before any AuthManager exists.
 */
package app.di

import app.auth.AuthManager
import app.auth.base.AuthCapabilities
import app.auth.token.AuthTokenProvider
import app.playback.settings.AppSettings
import app.subscription.SubscriptionStateProvider
import device.registration.DeviceAuthenticator
import app.identity.BaseIdentifier
import org.kodein.di.TT
import org.kodein.di.bindings.NoArgBindingKodein

class DetailsBundleFactory : (NoArgBindingKodein<*>) -> AuthManager {
    override fun invoke(scope: NoArgBindingKodein<*>): AuthManager {
        val authTokenProvider: AuthTokenProvider = scope.dkodein.Instance(TT(AuthTokenProvider::class.java), null)
        val appIdentifierExtractor: DeviceAuthenticator = scope.dkodein.Instance(TT(DeviceAuthenticator::class.java), null)
        val baseAuthManager: AppSettings = scope.dkodein.Instance(TT(AppSettings::class.java), null)
        val appIdentifier: BaseIdentifier = scope.dkodein.Instance(TT(BaseIdentifier::class.java), null)
        val authCapabilities: AuthCapabilities = scope.dkodein.Instance(TT(AuthCapabilities::class.java), null)
        val subscriptionStateProvider: SubscriptionStateProvider = scope.dkodein.Instance(TT(SubscriptionStateProvider::class.java), null)
        // All six arguments are positional. Adding a dependency means resolving it above and
        // inserting it at the matching constructor position.
        return AuthManager(authTokenProvider, appIdentifierExtractor, baseAuthManager,appIdentifier,authCapabilities,subscriptionStateProvider)
    }
}
