package app.di

import app.subscription.SubscriptionAuthenticator
import app.playback.settings.AppSettings
import app.logging.Logger
import app.storage.scope.ScopeProvider
import com.branera.core.auth.authorization.retrofit.AuthorizationService
import q.c.a.f_2
import q.c.a.k0.i_2

/**
 * Each call constructs a new SubscriptionAuthenticator. Its four dependencies are taken from p0 by
 * class, each with a null second argument.
 */
object AuthRepositoryDefinition : (i_2<*>) -> SubscriptionAuthenticator {
    override fun invoke(p0: i_2<*>): SubscriptionAuthenticator {
        return SubscriptionAuthenticator(
            authApi = p0.c().a(f_2(AuthorizationService::class.java), null),
            appSettings = p0.c().a(f_2(AppSettings::class.java), null),
            logger = p0.c().a(f_2(Logger::class.java), null),
            scopeProvider = p0.c().a(f_2(ScopeProvider::class.java), null)
        )
    }
}
