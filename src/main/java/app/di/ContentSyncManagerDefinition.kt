/*
 * Wires a TvAuthFetchTokenTaskProvider from six dependencies resolved by type through Kodein,
 * creating a new provider on each invoke.
 */
package app.di

import app.subscription.SubscriptionStateProvider
import app.tvauth.token.ContentDownloader
import app.tvauth.token.TvAuthFetchTokenTaskProvider
import app.playback.settings.AppSettings
import app.playback.settings.AuthCredentialStore
import app.logging.Logger
import app.storage.scope.CoroutineContextProvider
import org.kodein.di.TT
import org.kodein.di.bindings.NoArgBindingKodein

object ContentSyncManagerDefinition : (NoArgBindingKodein<*>) -> TvAuthFetchTokenTaskProvider {
    override fun invoke(p0: NoArgBindingKodein<*>): TvAuthFetchTokenTaskProvider {
        // Each named parameter receives the type in its TT token as it stands, for example
        // AppSettings goes to parameterManager, ContentDownloader to tvAuthService and
        // SubscriptionStateProvider to authorizationManager, so the argument order here does not
        // matter.
        return TvAuthFetchTokenTaskProvider(
            parameterManager = p0.dkodein.Instance(TT(AppSettings::class.java), null),
            tvAuthService = p0.dkodein.Instance(TT(ContentDownloader::class.java), null),
            logger = p0.dkodein.Instance(TT(Logger::class.java), null),
            coroutineContextProvider = p0.dkodein.Instance(TT(CoroutineContextProvider::class.java), null),
            auth0CredentialsManager = p0.dkodein.Instance(TT(AuthCredentialStore::class.java), null),
            authorizationManager = p0.dkodein.Instance(TT(SubscriptionStateProvider::class.java), null)
        )
    }
}
