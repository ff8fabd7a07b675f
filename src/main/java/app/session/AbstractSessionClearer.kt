/*
 * Wipes local user state on logout. It clears credentials, hands each saved item to the subclass's
 * removeSavedItem, and empties every registered table. It then restores the production or
 * development URL choice that was read before the wipe.
 */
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
        (daoCache.getResolver(SavedItem::class.java) as SavedItemTable).getAll().forEach { removeSavedItem(it) }
        val useProdUrl = parameterManager.isUseProdUrl()
        // Actually clear local tables
        daoCache.getTables().forEach { it.clearAll() }
        // Restore Env
        parameterManager.setUseProdUrl(useProdUrl)
        // Dev mode is the inverse of the production flag, so a production setup leaves dev mode
        // off.
        parameterManager.setDevModeEnabled(useProdUrl.not())
    }

    abstract fun removeSavedItem(savedItem: SavedItem)
}
