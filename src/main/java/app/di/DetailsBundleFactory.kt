package app.di

import app.auth.AuthManager
import app.auth.base.AuthCapabilities
import app.auth.token.AuthTokenProvider
import app.playback.settings.AppSettings
import app.subscription.SubscriptionStateProvider
import device.registration.DeviceAuthenticator
import app.identity.BaseIdentifier
import q.c.a.f_2
import q.c.a.k0.i_2

class DetailsBundleFactory : (i_2<*>) -> AuthManager {
    override fun invoke(scope: i_2<*>): AuthManager {
        val authTokenProvider: AuthTokenProvider = scope.c().a(f_2(AuthTokenProvider::class.java), null)
        val appIdentifierExtractor: DeviceAuthenticator = scope.c().a(f_2(DeviceAuthenticator::class.java), null)
        // The name baseAuthManager holds AppSettings; each lookup is decided by the class literal
        // alone, not the variable name.
        val baseAuthManager: AppSettings = scope.c().a(f_2(AppSettings::class.java), null)
        val appIdentifier: BaseIdentifier = scope.c().a(f_2(BaseIdentifier::class.java), null)
        val authCapabilities: AuthCapabilities = scope.c().a(f_2(AuthCapabilities::class.java), null)
        val subscriptionStateProvider: SubscriptionStateProvider = scope.c().a(f_2(SubscriptionStateProvider::class.java), null)
        // Arguments are positional and must follow AuthManager's constructor order;
        // appIdentifierExtractor is the DeviceAuthenticator.
        return AuthManager(authTokenProvider, appIdentifierExtractor, baseAuthManager,appIdentifier,authCapabilities,subscriptionStateProvider)
    }
}
