package app.session

import app.auth.login.TokenRefresher
import app.playback.settings.AppSettings
import app.storage.tables.SavedItemTable
import app.storage.tables.TableRegistry
import com.branera.core.model.SavedItem

abstract class AbstractSessionClearer(
    private val daoCache: TableRegistry,
    private val auth0Authenticator: TokenRefresher,
    private val parameterManager: AppSettings
) : SessionClearable {

    override fun clearSession() {
        // Disconnect user
        auth0Authenticator.clearCredentials()
        // Attempt to clear any items not properly cleaned up
        (daoCache.getDaoOrNull(SavedItem::class.java) as SavedItemTable).getAll().forEach { removeSavedItem(it) }
        // Captured before the wipe and written back after, so the chosen environment survives
        // logout.
        val useProdUrl = parameterManager.useProdUrl
        // Actually clear local tables
        daoCache.getTables().forEach { it.clear() }
        // Restore Env
        parameterManager.useProdUrl = useProdUrl
        // Dev mode is always the inverse of the prod flag.
        parameterManager.devModeEnabled = useProdUrl.not()
    }

    abstract fun removeSavedItem(savedItem: SavedItem)
}
