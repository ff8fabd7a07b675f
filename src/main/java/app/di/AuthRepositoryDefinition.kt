/*
 * Builds a SubscriptionAuthenticator from four dependencies resolved out of the Kodein binding
 * scope, and every call to invoke constructs a new instance. Each lookup passes a type token with
 * a null tag, so an untagged binding must exist for each of the four types.
 */
package app.di

import app.subscription.SubscriptionAuthenticator
import app.playback.settings.AppSettings
import app.logging.Logger
import app.storage.scope.CoroutineContextProvider
import com.branera.core.auth.authorization.retrofit.AuthorizationService
import org.kodein.di.TT
import org.kodein.di.bindings.NoArgBindingKodein

object AuthRepositoryDefinition : (NoArgBindingKodein<*>) -> SubscriptionAuthenticator {
    override fun invoke(p0: NoArgBindingKodein<*>): SubscriptionAuthenticator {
        return SubscriptionAuthenticator(
            authApi = p0.dkodein.Instance(TT(AuthorizationService::class.java), null),
            appSettings = p0.dkodein.Instance(TT(AppSettings::class.java), null),
            logger = p0.dkodein.Instance(TT(Logger::class.java), null),
            scopeProvider = p0.dkodein.Instance(TT(CoroutineContextProvider::class.java), null)
        )
    }
}
