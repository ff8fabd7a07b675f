/*
 * Builds AppState from the table registry, token refresher, app settings and
 * SyllabusItemSavedItemManager resolved from the Kodein context. Each invoke constructs a new
 * AppState. Whether its collaborators are shared with other objects depends on how their own
 * bindings are scoped.
 */
package app.di.bindings

import app.auth.login.TokenRefresher
import app.cache.saveditem.SyllabusItemSavedItemManager
import app.playback.settings.AppSettings
import app.state.AppState
import app.storage.tables.TableRegistry
import org.kodein.di.TT
import org.kodein.di.bindings.NoArgBindingKodein

object ProgressStoreFactory : (NoArgBindingKodein<out Any>) -> AppState {
    override fun invoke(providers: NoArgBindingKodein<out Any>): AppState = AppState(
        tableRegistry = providers.dkodein.Instance(TT(TableRegistry::class.java), null),
        tokenRefresher = providers.dkodein.Instance(TT(TokenRefresher::class.java), null),
        appSettings = providers.dkodein.Instance(TT(AppSettings::class.java), null),
        syllabusItemSavedItemManager = providers.dkodein.Instance(TT(SyllabusItemSavedItemManager::class.java), null)
    )
}
