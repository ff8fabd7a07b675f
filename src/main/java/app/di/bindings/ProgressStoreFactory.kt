package app.di.bindings

import app.auth.login.TokenRefresher
import app.cache.saveditem.SyllabusItemSavedItemManager
import app.playback.settings.AppSettings
import app.state.AppState
import app.storage.tables.TableRegistry
import q.c.a.f_2
import q.c.a.k0.i_2

object ProgressStoreFactory : (i_2<out Any>) -> AppState {
    /**
     * Builds a new AppState per call; its four dependencies are fetched in argument order, so
     * TableRegistry is requested first.
     */
    override fun invoke(providers: i_2<out Any>): AppState = AppState(
        tableRegistry = providers.c().a(f_2(TableRegistry::class.java), null),
        tokenRefresher = providers.c().a(f_2(TokenRefresher::class.java), null),
        appSettings = providers.c().a(f_2(AppSettings::class.java), null),
        syllabusItemSavedItemManager = providers.c().a(f_2(SyllabusItemSavedItemManager::class.java), null)
    )
}
