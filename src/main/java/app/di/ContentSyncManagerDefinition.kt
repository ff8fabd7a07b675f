package app.di

import app.subscription.SubscriptionStateProvider
import app.tvauth.token.ContentDownloader
import app.tvauth.token.TvAuthFetchTokenTaskProvider
import app.playback.settings.AppSettings
import app.playback.settings.AuthCredentialStore
import app.logging.Logger
import app.storage.scope.ScopeProvider
import q.c.a.f_2
import q.c.a.k0.i_2

/**
 * Constructs a new TvAuthFetchTokenTaskProvider on each call. All six arguments are named, so
 * reordering these lines cannot swap two dependencies.
 */
object ContentSyncManagerDefinition : (i_2<*>) -> TvAuthFetchTokenTaskProvider {
    override fun invoke(p0: i_2<*>): TvAuthFetchTokenTaskProvider {
        return TvAuthFetchTokenTaskProvider(
            appSettings = p0.c().a(f_2(AppSettings::class.java), null),
            contentDownloader = p0.c().a(f_2(ContentDownloader::class.java), null),
            logger = p0.c().a(f_2(Logger::class.java), null),
            scopeProvider = p0.c().a(f_2(ScopeProvider::class.java), null),
            credentialStore = p0.c().a(f_2(AuthCredentialStore::class.java), null),
            subscriptionStateProvider = p0.c().a(f_2(SubscriptionStateProvider::class.java), null)
        )
    }
}
